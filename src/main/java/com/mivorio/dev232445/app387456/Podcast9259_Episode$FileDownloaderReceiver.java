/*
 * Turns file-downloader broadcasts for the episode's current URI into status text, a download
 * progress bar and refreshed download menu items. Progress broadcasts format the downloaded and
 * total byte counts into the status line and scale both through TimeFormatter.toProgressValue
 * before passing them to showDownloadProgress, which hides the bar once progress reaches the
 * maximum. Cancel and error broadcasts hide the bar and show the matching status.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast9259_Episode$FileDownloaderReceiver extends BroadcastReceiver {

	final Podcast9259_Episode episode;

	public Podcast9259_Episode$FileDownloaderReceiver(Podcast9259_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev232445.app387456.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String fileName = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			// Broadcasts without a URI, or for another episode's URI, are ignored.
			if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentUrl())) {
				long downloaded = intent.getLongExtra("com.mivorio.dev232445.app387456.extra.PROGRESS_BYTES", 0);
	        	long total = intent.getLongExtra("com.mivorio.dev232445.app387456.extra.TOTAL_BYTES", 0);
	        	// Both byte extras default to 0; without a positive total no ratio can be shown,
	        	// so only the downloaded size is written and the bar is left as it was.
	        	if (total > 0) {
					episode.setStatusText(TimeFormatter.formatProgress(context, downloaded, total, context.getString(R.string.downloading_x_of_y_bytesize))); 
			        // Both counts go through the same conversion, so the bar's progress and max
			        // stay on one scale.
			        int downloadedFactor = TimeFormatter.toProgressValue(downloaded);
			        int totalFactor = TimeFormatter.toProgressValue(total);
		        	Podcast9259_Episode.showDownloadProgress(episode, downloadedFactor, totalFactor);
	        	}
	        	else {
					episode.setStatusText(TimeFormatter.formatSize(context, downloaded, context.getString(R.string.downloading_x_bytesize)));
	        	}
	        	episode.updateDownloadItems();
			}
		}
		else if ("com.mivorio.dev232445.app387456.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String fileName = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentUrl())) {
				Podcast9259_Episode.showStatus(episode, CacheStatus.CANCELLED);
	        	Podcast9259_Episode.hideDownloadProgress(episode);
	        	episode.updateDownloadItems();
			}
		}
		else if ("com.mivorio.dev232445.app387456.FileDownloader.broadcast.ERROR".equals(action)) {
			String fileName = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentUrl())) {
				String message = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");
				// The service's own message takes precedence; the generic ERROR label is the
				// fallback for a null or empty one.
				if (message != null && message.length() > 0) {
					episode.setStatusText(context.getString(R.string.error_message, message));
				}
				else {
					Podcast9259_Episode.showStatus(episode, CacheStatus.ERROR);
				}
	        	Podcast9259_Episode.hideDownloadProgress(episode);
				episode.updateDownloadItems();
			}
		}
	}
}
