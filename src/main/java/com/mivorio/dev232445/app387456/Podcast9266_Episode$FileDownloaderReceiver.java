/*
 * Turns file downloader broadcasts for the screen's current URI into download feedback. PROGRESS
 * writes an "x of y" or "x" size text and sizes the progress bar; CANCELLED and ERROR set their
 * status and hide the bar. Each handled case ends by recomputing the download menu items.
 * Broadcasts for another URI, or with a missing or empty FROM_URI, are ignored.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast9266_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    
	/**
	 * Activity whose status text, progress bar and menu items this receiver drives.
	 */
	final Podcast9266_Episode episode;

	public Podcast9266_Episode$FileDownloaderReceiver(final Podcast9266_Episode episode) {
		this.episode = episode;
	}
   
	@Override
    public void onReceive(final Context context, final Intent intent) {
    	final String action = intent.getAction();
    	if ("com.mivorio.dev232445.app387456.FileDownloader.broadcast.PROGRESS".equals(action)) {
    		final String fromUri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
   			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentUri())) {
		    		// Both counts default to 0 when the extras are missing.
		    		final long bytesReceived = intent.getLongExtra("com.mivorio.dev232445.app387456.extra.PROGRESS_BYTES", 0);
		    		final long totalBytes = intent.getLongExtra("com.mivorio.dev232445.app387456.extra.TOTAL_BYTES", 0);
		    		// A total of 0 or less means the size is unknown: only the received amount is
		    		// shown, and the bar is left untouched.
		    		if (totalBytes > 0) {
		    			episode.setStatusText(TimeFormatter.formatProgress(context, bytesReceived, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
		    			// Both counts go through toProgressValue so that large byte counts fit the
		    			// int progress bar.
		    			final int progress = TimeFormatter.toProgressValue(bytesReceived);
		    			final int maxProgress = TimeFormatter.toProgressValue(totalBytes);
		    			if (episode.downloadProgress == null) {
		    				episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
		    			}
		    			if (episode.downloadProgress != null) {
		    				// The max is set before the progress so the new progress is measured
		    				// against the new scale.
		    				episode.downloadProgress.setMax(maxProgress);
		    				episode.downloadProgress.setProgress(progress);
		    				// The bar stays visible while progress is below max. For a complete
		    				// transfer, such as 5000000 of 5000000 bytes, both counts map to the
		    				// same value and the bar is hidden.
		    				episode.downloadProgress.setVisibility((progress < maxProgress) ? View.VISIBLE : View.GONE);
		    			}
		    		} else {
		    			episode.setStatusText(TimeFormatter.formatSize(context, bytesReceived, context.getString(R.string.downloading_x_bytesize)));
		    		}
			        // Progress can change whether download or cancel should be offered, so the
			        // menu items are recomputed on every update.
			        episode.updateDownloadItems();
				}
    	    }
    		
    	} else if ("com.mivorio.dev232445.app387456.FileDownloader.broadcast.CANCELLED".equals(action)) {
    		final String fromUri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
   			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentUri())) {
					// The bar is looked up lazily like in the PROGRESS branch and hidden, because
					// the transfer has stopped.
					episode.setStatus(CacheStatus.CANCELLED);
	    			if (episode.downloadProgress == null) {
	    				episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
	    			}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setVisibility(View.GONE);
					}
	    			episode.updateDownloadItems();
				}
	    	}

    	} else if ("com.mivorio.dev232445.app387456.FileDownloader.broadcast.ERROR".equals(action)) {
    		final String fromUri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
   			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentUri())) {
	    			// A non-empty message goes into the error_message format string; otherwise the
	    			// generic ERROR label is shown.
	    			String errorMessage = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");
	    			if (errorMessage != null && errorMessage.length() > 0) {
	    				episode.setStatusText(context.getString(R.string.error_message, errorMessage));
	    			} else {
	        			episode.setStatus(CacheStatus.ERROR);
	    			}
	    			// Hide the progress bar
	    			if (episode.downloadProgress == null) {
	    				episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
	    			}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setVisibility(View.GONE);
					}
	        		episode.updateDownloadItems();
				}
	    	}
    	}
	}
}
