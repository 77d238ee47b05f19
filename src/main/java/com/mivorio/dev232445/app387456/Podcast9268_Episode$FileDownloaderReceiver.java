/*
 * Shows file-download progress, cancellation and errors for the episode on screen. Each branch
 * first checks that the FROM_URI extra equals episode.getCurrentUri(). It then updates the status
 * text and the download progress bar, which is looked up lazily if still null. Finally it
 * refreshes the download-related menu entries through updateDownloadItems.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast9268_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	final Podcast9268_Episode episode;
	
	public Podcast9268_Episode$FileDownloaderReceiver(Podcast9268_Episode episode) {
		super();
		this.episode = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev232445.app387456.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if (file != null && file.length() > 0 && file.equals(this.episode.getCurrentUri())) {
				long downloaded = intent.getLongExtra("com.mivorio.dev232445.app387456.extra.PROGRESS_BYTES", 0);
				long total = intent.getLongExtra("com.mivorio.dev232445.app387456.extra.TOTAL_BYTES", 0);
				// TOTAL_BYTES defaults to 0, so an unknown total shows only the amount downloaded
				// so far and leaves the bar untouched.
				if (total > 0) {
					this.episode.setStatusText(TimeFormatter.formatProgress(context, 
						downloaded, total, context.getString(R.string.downloading_x_of_y_bytesize)));
					
					// Both values go through the same conversion, so max and progress share one
					// scale; the bar stays visible while downloaded is below total, e.g. converted
					// values 300 of 1000 show it and 1000 of 1000 hide it.
					int downloadedKb = TimeFormatter.toProgressValue(downloaded);
					int totalKb = TimeFormatter.toProgressValue(total);
					if (this.episode.downloadProgress == null)
						this.episode.downloadProgress = (ProgressBar)this.episode.findViewById(R.id.download_progress);
					if (this.episode.downloadProgress != null) {
						this.episode.downloadProgress.setMax(totalKb);
						this.episode.downloadProgress.setProgress(downloadedKb);
						this.episode.downloadProgress.setVisibility(
								downloadedKb < totalKb ? View.VISIBLE : View.GONE);
					}
				} else {
					this.episode.setStatusText(TimeFormatter.formatSize(context, 
						downloaded, context.getString(R.string.downloading_x_bytesize)));
				}

				// Runs on every progress broadcast; it invalidates the options menu only when an
				// entry's visibility actually changes.
				this.episode.updateDownloadItems();
			}
		} else if ("com.mivorio.dev232445.app387456.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if (file != null && file.length() > 0 && file.equals(this.episode.getCurrentUri())) {
				// Cancelled and failed downloads both hide the bar, so a partial bar does not stay
				// on screen.
				this.episode.updateStatusText(CacheStatus.CANCELLED);
				if (this.episode.downloadProgress == null)
					this.episode.downloadProgress = (ProgressBar)this.episode.findViewById(R.id.download_progress);
				if (this.episode.downloadProgress != null)
					this.episode.downloadProgress.setVisibility(View.GONE);
				this.episode.updateDownloadItems();
			}
		} else if ("com.mivorio.dev232445.app387456.FileDownloader.broadcast.ERROR".equals(action)) {
			String url = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if (url != null && url.length() > 0 && url.equals(this.episode.getCurrentUri())) {
				String error = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");
				// A non-empty message is formatted with error_message; otherwise the generic ERROR
				// label is shown.
				if (error != null && error.length() > 0)
					this.episode.setStatusText(context.getString(R.string.error_message, error));
				else
					this.episode.updateStatusText(CacheStatus.ERROR);
				if (this.episode.downloadProgress == null)
					this.episode.downloadProgress = (ProgressBar)this.episode.findViewById(R.id.download_progress);
				if (this.episode.downloadProgress != null)
					this.episode.downloadProgress.setVisibility(View.GONE);
				this.episode.updateDownloadItems();
			}
		}
	}
}
