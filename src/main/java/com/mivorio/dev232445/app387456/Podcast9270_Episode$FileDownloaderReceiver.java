/*
 * Mirrors file-download broadcasts for the current track into the episode screen: the progress
 * text, a progress bar and the download-related menu items. Each branch first checks that FROM_URI
 * is a non-empty string equal to the episode's current URI. Progress counts are long byte values
 * passed through TimeFormatter.toProgressValue before they reach the int-based ProgressBar.
 * Cancellation and errors hide the bar and refresh the menu.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast9270_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	/**
	 * The activity whose download views this receiver updates; it is the receiver's only state.
	 */
	final Podcast9270_Episode episode;
	public Podcast9270_Episode$FileDownloaderReceiver(Podcast9270_Episode episode) {
		super();
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev232445.app387456.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())) {
				long downloaded = intent.getLongExtra("com.mivorio.dev232445.app387456.extra.PROGRESS_BYTES", 0);
				long total = intent.getLongExtra("com.mivorio.dev232445.app387456.extra.TOTAL_BYTES", 0);
				// A total of 0, which is also the default when the extra is missing, means the
				// size is unknown: only the downloaded amount is shown and the bar is left as it
				// is.
				if (total > 0) {
						episode.showStatusText(TimeFormatter.formatProgress(context, downloaded, total,
								context.getString(R.string.downloading_x_of_y_bytesize)));

					// Both counts pass through the same conversion before they become the bar's
					// max and progress, because ProgressBar takes int values while the extras are
					// long.
					int shortDownloaded = TimeFormatter.toProgressValue(downloaded);
					int shortTotal = TimeFormatter.toProgressValue(total);

					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setMax(shortTotal);
						episode.downloadProgress.setProgress(shortDownloaded);
						// The bar hides itself once converted progress reaches the converted
						// total, as at the end of a download.
						episode.downloadProgress.setVisibility(shortDownloaded < shortTotal ? View.VISIBLE
								: View.GONE);
					}

				} else {
					episode.showStatusText(TimeFormatter.formatSize(context, downloaded,
							context.getString(R.string.downloading_x_bytesize)));
				}
				// updateOptionsMenu invalidates the menu only when some item's visibility actually
				// changes, so calling it on every progress event costs little.
				episode.updateOptionsMenu();
			}
		} else if ("com.mivorio.dev232445.app387456.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())) {
				episode.showStatus(CacheStatus.CANCELLED);
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateOptionsMenu();
			}
		} else if ("com.mivorio.dev232445.app387456.FileDownloader.broadcast.ERROR".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");
				// A non-empty message is formatted into the error string; otherwise the generic
				// ERROR label is shown.
				if (errorMessage != null && errorMessage.length() > 0) {
					episode.showStatusText(context.getString(R.string.error_message, errorMessage));
				} else {
					episode.showStatus(CacheStatus.ERROR);
				}
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateOptionsMenu();
			}
		}
	}
}
