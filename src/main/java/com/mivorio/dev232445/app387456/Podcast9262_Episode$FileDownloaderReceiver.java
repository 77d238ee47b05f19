/*
 * Reports file-downloader progress, cancellation and errors for the track the episode screen
 * shows. Each branch ignores broadcasts whose FROM_URI is null, empty or different from the
 * activity's current URI. It then writes a status message, drives or hides the download progress
 * bar and refreshes the download menu items, so the menu follows the cache state while the
 * download runs.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Broadcast receiver for audio downloads
public class Podcast9262_Episode$FileDownloaderReceiver extends BroadcastReceiver {

	/**
	 * Activity that receives the status text, progress and menu updates; fixed at construction.
	 */
	final Podcast9262_Episode episode;

	public Podcast9262_Episode$FileDownloaderReceiver(Podcast9262_Episode episode) {
		super();
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

        if ("com.mivorio.dev232445.app387456.FileDownloader.broadcast.PROGRESS".equals(action)) {
            // Event is of current interest
            String uri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
            // An empty URI is rejected before comparing, since getCurrentUri returns an empty
            // string when no playlist is set.
            if ((uri != null) && (uri.length() > 0) && uri.equals(episode.getCurrentUri())) {
        		long bytesCompleted = intent.getLongExtra("com.mivorio.dev232445.app387456.extra.PROGRESS_BYTES", 0);
        		long totalBytes = intent.getLongExtra("com.mivorio.dev232445.app387456.extra.TOTAL_BYTES", 0);
        		// A known total gives "x of y" text and a determinate bar; a total of 0, which a
        		// missing extra also gives, shows only the byte count and leaves the bar as it
        		// was.
        		if (totalBytes > 0) {
        			episode.setStatusMessage(TimeFormatter.formatProgress(context, bytesCompleted, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
        			// Both values go through toProgressValue before reaching the bar, which stays
        			// visible while progress is below max and hides once it reaches max.
        			episode.updateDownloadProgress(TimeFormatter.toProgressValue(bytesCompleted), TimeFormatter.toProgressValue(totalBytes));
        		} else {
        			episode.setStatusMessage(TimeFormatter.formatSize(context, bytesCompleted, context.getString(R.string.downloading_x_bytesize)));        			
        		}
        		// Refreshed on every progress event, so the download and cancel items follow the
        		// status the cache service reports.
        		episode.updateDownloadMenu();
            }
        } else if ("com.mivorio.dev232445.app387456.FileDownloader.broadcast.CANCELLED".equals(action)) {
            // Event is of current interest
            String uri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
            if ((uri != null) && (uri.length() > 0) && uri.equals(episode.getCurrentUri())) {
    			episode.showStatus(CacheStatus.CANCELLED);
        		// Cancel and error hide the bar here, since updateDownloadProgress hides it only
        		// when progress reaches max.
        		episode.hideDownloadProgress();
        		episode.updateDownloadMenu();
            }
        } else if ("com.mivorio.dev232445.app387456.FileDownloader.broadcast.ERROR".equals(action)) {
            // Event is of current interest
            String uri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
            if ((uri != null) && (uri.length() > 0) && uri.equals(episode.getCurrentUri())) {
	    		String errorMessage = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");
	    		// A non-empty message from the downloader is shown through error_message;
	    		// otherwise the generic ERROR label is used.
	    		if ((errorMessage != null) && (errorMessage.length() > 0)) {
	    			episode.setStatusMessage(context.getString(R.string.error_message, errorMessage));
	    		} else {
	    			episode.showStatus(CacheStatus.ERROR);
	    		}
	    		episode.hideDownloadProgress();
	    		episode.updateDownloadMenu();
            }
        }
	}
}
