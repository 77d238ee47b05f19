/*
 * Shows file-downloader progress, cancellation and errors for the episode screen's current track.
 * Each branch ignores intents whose FROM_URI is empty or differs from episode.getCurrentUri(). It
 * then writes the status text, updates or hides the episode's shared downloadProgress bar, and
 * calls updateDownloadMenu so the Download, Cancel and Delete items follow the new cache state.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast9273_Episode$FileDownloaderReceiver extends BroadcastReceiver {

	final Podcast9273_Episode episode;
	
   public Podcast9273_Episode$FileDownloaderReceiver(Podcast9273_Episode episode) {
   	this.episode = episode;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.mivorio.dev232445.app387456.FileDownloader.broadcast.PROGRESS".equals(action)) {
         String uri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
         if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
            long progressBytes = intent.getLongExtra("com.mivorio.dev232445.app387456.extra.PROGRESS_BYTES", 0);
            long totalBytes = intent.getLongExtra("com.mivorio.dev232445.app387456.extra.TOTAL_BYTES", 0);
    		
         	// With an unknown total (0 or missing extra), only the byte count is shown and the
         	// progress bar is left untouched.
         	if (totalBytes > 0) {
	            episode.setStatusText(TimeFormatter.formatProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
	    		if (episode.downloadProgress == null)
	    			episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
	    		if (episode.downloadProgress != null) {
	    			// ProgressBar takes ints, so both byte counts go through the same
	    			// toProgressValue conversion, keeping max and progress on one scale.
	    			episode.downloadProgress.setMax(TimeFormatter.toProgressValue(totalBytes));
	    			episode.downloadProgress.setProgress(TimeFormatter.toProgressValue(progressBytes));
	    			// The bar hides once converted progress reaches the total, for example 5000000
	    			// of 5000000 bytes; before that it stays visible.
	    			episode.downloadProgress.setVisibility(TimeFormatter.toProgressValue(progressBytes) < TimeFormatter.toProgressValue(totalBytes) ? View.VISIBLE : View.GONE);
	    		}
         	} else {
	            episode.setStatusText(TimeFormatter.formatSize(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
         	}
            episode.updateDownloadMenu();
         }
      } else if ("com.mivorio.dev232445.app387456.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
	            // A cancelled download shows the CANCELLED label and hides the bar so no partial
	            // progress is left on screen.
	            episode.updateStatus(CacheStatus.CANCELLED);
	    		if (episode.downloadProgress == null)
	    			episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
	    		if (episode.downloadProgress != null) {
	    			episode.downloadProgress.setVisibility(View.GONE);
	    		}
	            episode.updateDownloadMenu();
            }
      } else if ("com.mivorio.dev232445.app387456.FileDownloader.broadcast.ERROR".equals(action)) {
        String uri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
        if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
      	  String error = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");
      	  // A non-empty message is formatted through error_message; otherwise the generic ERROR
      	  // label is shown.
      	  if (error != null && error.length() > 0)
      		  episode.setStatusText(context.getString(R.string.error_message, error));
      	  else
      		  episode.updateStatus(CacheStatus.ERROR);
        	// The bar is hidden on error, found lazily as in the other branches.
        	if (episode.downloadProgress == null)
    			episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
    		if (episode.downloadProgress != null) {
    			episode.downloadProgress.setVisibility(View.GONE);
    		}
       	  episode.updateDownloadMenu();
         }
      }
   }
   
}
