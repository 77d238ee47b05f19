/*
 * Reflects file download broadcasts for the screen's current episode. Progress broadcasts write a
 * status line and drive the download progress bar; the line reads "x of y" when the total is known
 * and gives only the byte count otherwise. Cancel and error broadcasts show the matching status
 * and hide the bar. Every handled broadcast ends by refreshing the options menu, so the download,
 * cancel and delete items follow the cache state.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast9274_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	final Podcast9274_Episode episode;

	public Podcast9274_Episode$FileDownloaderReceiver(Podcast9274_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev232445.app387456.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if ((uri != null) && (uri.length() > 0) && (uri.equals(episode.getCurrentFile()))) {
				long progress = intent.getLongExtra("com.mivorio.dev232445.app387456.extra.PROGRESS_BYTES", 
						0L);
				long size = intent.getLongExtra("com.mivorio.dev232445.app387456.extra.TOTAL_BYTES", 
						0L);
				// A total of 0, which is also the default when the extra is missing, means the
				// size is unknown, so only the downloaded amount is shown and the bar is left as
				// it is.
				if (size > 0L) {
					String text = TimeFormatter.formatProgress(context, progress, size, 
							context.getString(R.string.downloading_x_of_y_bytesize));
					episode.setStatusMessage(text);
					if (episode.downloadProgress == null) {
						episode.downloadProgress = ((ProgressBar) episode.findViewById(R.id.download_progress));
					}
					if (episode.downloadProgress != null) {
						// Both values go through the same conversion, so maximum and progress
						// share one scale. The bar hides once progress reaches the total; for
						// example, equal byte counts give progressKB == sizeKB and GONE.
						int progressKB = TimeFormatter.toProgressValue(progress);
						int sizeKB = TimeFormatter.toProgressValue(size);
						episode.downloadProgress.setMax(sizeKB);
						episode.downloadProgress.setProgress(progressKB);
						episode.downloadProgress.setVisibility(progressKB < sizeKB ? View.VISIBLE : View.GONE);
					}
				} 
				else {
					String text = TimeFormatter
							.formatSize(context, progress, context
									.getString(R.string.downloading_x_bytesize));
					episode.setStatusMessage(text);
				}
				// The menu is refreshed on every progress tick, but updateMenuItems only
				// invalidates it when an item's visibility changes.
				episode.updateMenuItems();
			}
		} 
		else if ("com.mivorio.dev232445.app387456.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if ((uri != null) && (uri.length() > 0) && (uri.equals(episode.getCurrentFile()))) {
				Podcast9274_Episode.showCacheStatus(episode, CacheStatus.CANCELLED);
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateMenuItems();
			}
		} 
		else if ("com.mivorio.dev232445.app387456.FileDownloader.broadcast.ERROR".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if ((uri != null) && (uri.length() > 0) && (uri.equals(episode.getCurrentFile()))) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");
				if ((errorMessage != null) && (errorMessage.length() > 0)) {
					// A non-empty service message takes precedence over the generic ERROR label.
					episode.setStatusMessage(context.getString(R.string.error_message, errorMessage));
				} 
				else {
					Podcast9274_Episode.showCacheStatus(episode, CacheStatus.ERROR);
				}
				// The bar is hidden even if it was never shown; a layout without the view leaves
				// the field null.
				if (episode.downloadProgress == null) {
					episode.downloadProgress = ((ProgressBar) episode.findViewById(R.id.download_progress));
				}
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateMenuItems();
			}
		}
	}
}
