/*
 * Turns download progress, cancel and error broadcasts from the file downloader into status text,
 * a progress bar and menu updates on the Podcast9263_Episode screen. Every branch ignores
 * broadcasts whose FROM_URI does not match the shown track. The progress bar is looked up lazily
 * into the activity's downloadProgress field. It is hidden again once a download completes, is
 * cancelled or fails.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

/**
 * BroadcastReceiver that listens to broadcasts from the FileDownloader service.
 */
public class Podcast9263_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	final Podcast9263_Episode episode;

	public Podcast9263_Episode$FileDownloaderReceiver(Podcast9263_Episode episode) {
		super();
		this.episode = episode;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev232445.app387456.FileDownloader.broadcast.PROGRESS".equals(action)) {
			final String uri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
				final long bytesDownloaded = intent.getLongExtra("com.mivorio.dev232445.app387456.extra.PROGRESS_BYTES", 0);
				final long bytesTotal = intent.getLongExtra("com.mivorio.dev232445.app387456.extra.TOTAL_BYTES", 0);
				// A total of zero or less means the size is unknown, so only the downloaded amount
				// is shown and the bar is left as it was.
				if (bytesTotal > 0) {
					episode.setStatusText(TimeFormatter.formatProgress(context, bytesDownloaded, bytesTotal,
							context.getString(R.string.downloading_x_of_y_bytesize)));
					// Both byte counts go through the same conversion, so the bar's max and
					// progress stay on one scale, and equal counts give equal values.
					final int progress = TimeFormatter.toProgressValue(bytesDownloaded);
					final int max = TimeFormatter.toProgressValue(bytesTotal);
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setMax(max);
						episode.downloadProgress.setProgress(progress);
						// For example, 5 MB of 10 MB keeps the bar visible; once downloaded bytes
						// reach the total, progress equals max and the bar is hidden.
						episode.downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
					}
				} else {
					episode.setStatusText(TimeFormatter.formatSize(context, bytesDownloaded,
							context.getString(R.string.downloading_x_bytesize)));
				}
				// Refreshing the menu on every progress broadcast lets the download and cancel
				// items follow the cache status as the download proceeds.
				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev232445.app387456.FileDownloader.broadcast.CANCELLED".equals(action)) {
			final String uri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
				// A cancelled download shows the CANCELLED label and hides the bar, so no partial
				// progress is left on screen.
				episode.showStatus(CacheStatus.CANCELLED);
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev232445.app387456.FileDownloader.broadcast.ERROR".equals(action)) {
			final String uri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
				final String errorMessage = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");
				// A non-empty message from the downloader takes precedence over the generic ERROR
				// label.
				if (errorMessage != null && errorMessage.length() > 0) {
					episode.setStatusText(context.getString(R.string.error_message, errorMessage));
				} else {
					episode.showStatus(CacheStatus.ERROR);
				}
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				}
				// The bar is hidden on failure so that a stale partial value does not remain
				// visible.
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateMenuItems();
			}
		}
	}
}
