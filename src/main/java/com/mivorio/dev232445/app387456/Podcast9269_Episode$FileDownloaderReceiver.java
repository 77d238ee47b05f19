/*
 * Follows file-download broadcasts for the episode's current URI and reflects them on the screen:
 * byte counts in the status text, the download progress bar, and the visibility of the
 * download-related menu items. Progress events with a known total drive the progress bar, while
 * cancellations and errors hide it and show a CANCELLED or error status. Every branch first
 * compares the URI extra with the episode's current URI, so downloads of other tracks leave the
 * screen unchanged.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast9269_Episode$FileDownloaderReceiver extends BroadcastReceiver {

	final Podcast9269_Episode episode;
	
	public Podcast9269_Episode$FileDownloaderReceiver(Podcast9269_Episode parent) {
		episode = parent;
	}
	
	@Override
	public void onReceive(Context context, Intent receivedIntent) {
        String action = receivedIntent.getAction();
        if("com.mivorio.dev232445.app387456.FileDownloader.broadcast.PROGRESS".equals(action)) {
        	String url = receivedIntent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
	        if(url != null && url.length() > 0) {
	        	String currentUri = episode.getCurrentUri();
	        	if(url.equals(currentUri)) {
	                long progressBytes = receivedIntent.getLongExtra("com.mivorio.dev232445.app387456.extra.PROGRESS_BYTES", 0);
	        		long totalBytes = receivedIntent.getLongExtra("com.mivorio.dev232445.app387456.extra.TOTAL_BYTES", 0);
	        		String text = "";
	        		// A total of 0 means the size is unknown, so only the downloaded amount is
	        		// shown and the progress bar is left untouched.
	        		if(totalBytes > 0) {
	        			text = TimeFormatter.formatProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize));
	        			// Both byte counts go through toProgressValue because ProgressBar takes
	        			// int values; the bar is hidden once the converted progress reaches the
	        			// converted total, e.g. 4000 of 5000 stays VISIBLE while 5000 of 5000
	        			// becomes GONE.
	        			int progress = TimeFormatter.toProgressValue(progressBytes);
	        			int total = TimeFormatter.toProgressValue(totalBytes);
	        			// Looked up once and kept on the episode, where the cache receiver also
	        			// uses it.
	        			if(episode.downloadProgress == null) {
	        				episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
	        			}
	        			if(episode.downloadProgress != null) {
	                        episode.downloadProgress.setMax(total);
	                        episode.downloadProgress.setProgress(progress);
	                        episode.downloadProgress.setVisibility(progress < total ? View.VISIBLE : View.GONE);
	        			}
	        		}
	        		else {
	        			text = TimeFormatter.formatSize(context, progressBytes, context.getString(R.string.downloading_x_bytesize));
	        		}
	        		episode.setStatusText(text);
	        		// updateOptionItems invalidates the menu only when a visibility actually
	        		// changes, so calling it on every progress event costs little.
	        		episode.updateOptionItems();
	        	}
	        }
		}
        else if("com.mivorio.dev232445.app387456.FileDownloader.broadcast.CANCELLED".equals(action)) {
	        String url = receivedIntent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
	        if(url != null && url.length() > 0) {
	        	String currentUri = episode.getCurrentUri();
	        	if(url.equals(currentUri)) {
	        		episode.showState(CacheStatus.CANCELLED);
	                if(episode.downloadProgress == null) {
	                	episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
	                }
	                if(episode.downloadProgress != null) {
	                    episode.downloadProgress.setVisibility(View.GONE);
	                }
	        		episode.updateOptionItems();
	        	}
	        }
		}
        else if("com.mivorio.dev232445.app387456.FileDownloader.broadcast.ERROR".equals(action)) {
	        String url = receivedIntent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
	        if(url != null && url.length() > 0) {
	        	String currentUri = episode.getCurrentUri();
	        	if(url.equals(currentUri)) {
	                // A non-empty message is formatted into the status line; otherwise the generic
	                // ERROR label is used.
	                String message = receivedIntent.getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");
	        		if(message != null && message.length() > 0) {
		        		String text = context.getString(R.string.error_message, message);
	                    episode.setStatusText(text);
	        		}
	        		else {
	        			episode.showState(CacheStatus.ERROR);
	        		}
	                if(episode.downloadProgress == null) {
	                	episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
	                }
	                if(episode.downloadProgress != null) {
	                    episode.downloadProgress.setVisibility(View.GONE);
	                }
	        		episode.updateOptionItems();
	        	}
	        }
		}
	}
	
}
