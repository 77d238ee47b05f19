/*
 * Turns file downloader broadcasts into progress and status updates on the episode screen. Any
 * broadcast whose FROM_URI extra is missing, empty or different from the episode's current track
 * URL is ignored. PROGRESS updates the status text and the progress bar. CANCELLED and ERROR set a
 * status and hide the bar. Each branch that matches ends by refreshing the episode's download menu
 * items.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// handles messages from the file downloader
public class Podcast9261_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	
	/**
	 * The episode whose views are updated; it is registered by that episode in onStart and
	 * unregistered in onStop.
	 */
	final Podcast9261_Episode episode;

	public Podcast9261_Episode$FileDownloaderReceiver(final Podcast9261_Episode episode)
	{
		super();
		
		// cache the handle to the parent activity
		this.episode = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.mivorio.dev232445.app387456.FileDownloader.broadcast.PROGRESS".equals(action)) {
			
			String fromUri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			
			if (fromUri != null &&
				fromUri.length() > 0 && 
				fromUri.equals(episode.getCurrentFileUrl())) {
				
				long completedBytes = intent.getLongExtra("com.mivorio.dev232445.app387456.extra.PROGRESS_BYTES", 0);
				long totalBytes = intent.getLongExtra("com.mivorio.dev232445.app387456.extra.TOTAL_BYTES", 0);
				// A total of 0 means the size is unknown, which includes a broadcast without the
				// TOTAL_BYTES extra. In that case only the byte count received so far is shown,
				// and the progress bar is left as it was.
				if (totalBytes > 0) {
					episode.showStatus(TimeFormatter.formatProgress(context, completedBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));			
					// Both long byte counts are converted to the int values updateDownloadProgress
					// takes. That method hides the bar once progress reaches max, for example at
					// 1000 of 1000.
					Podcast9261_Episode.updateDownloadProgress(episode, TimeFormatter.toProgressValue(completedBytes), TimeFormatter.toProgressValue(totalBytes));
				}
				else
					episode.showStatus(TimeFormatter.formatSize(context, completedBytes, context.getString(R.string.downloading_x_bytesize)));
				// refresh download menu items
				episode.updateDownloadItems();
			}
		}
		else if ("com.mivorio.dev232445.app387456.FileDownloader.broadcast.CANCELLED".equals(action)) {
			
			String fromUri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			
			if (fromUri != null &&
				fromUri.length() > 0 && 
				fromUri.equals(episode.getCurrentFileUrl())) {
				// A cancelled download shows CANCELLED and drops the progress bar, so the menu
				// refresh can offer Download again.
				Podcast9261_Episode.showCacheStatus(episode, CacheStatus.CANCELLED);
				Podcast9261_Episode.hideDownloadProgress(episode);
				episode.updateDownloadItems();
			}
		}
		else if ("com.mivorio.dev232445.app387456.FileDownloader.broadcast.ERROR".equals(action)) {
			
			String fromUri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			
			if (fromUri != null &&
				fromUri.length() > 0 && 
				fromUri.equals(episode.getCurrentFileUrl())) {
				// Same error display rule as the cache receiver: text when a message is present,
				// otherwise the ERROR label; the progress bar is hidden in both cases.
				String errorMessage = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");
				if (errorMessage != null &&
					errorMessage.length() > 0)
					episode.showStatus(context.getString(R.string.error_message, errorMessage));
				else 
					Podcast9261_Episode.showCacheStatus(episode, CacheStatus.ERROR);
				Podcast9261_Episode.hideDownloadProgress(episode);
				episode.updateDownloadItems();
			}
		}
	}
};
