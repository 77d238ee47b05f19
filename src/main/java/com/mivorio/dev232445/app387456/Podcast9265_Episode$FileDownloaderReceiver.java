/*
 * Shows file-downloader progress for the episode on screen. Progress, cancel and error broadcasts
 * are handled only when their FROM_URI equals the activity's current URL. Progress updates the
 * status text and a lazily found progress bar, cancel and error hide that bar, and each handled
 * broadcast ends by refreshing the download menu items.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast9265_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	
	/**
	 * The activity whose status text, progress bar and menu this receiver updates.
	 */
	final Podcast9265_Episode episode;

	public Podcast9265_Episode$FileDownloaderReceiver(final Podcast9265_Episode episode) {
		super();
		this.episode = episode;
	}

	/** {@inheritDoc} */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

				if ("com.mivorio.dev232445.app387456.FileDownloader.broadcast.PROGRESS".equals(action)) {
					String uri = intent
							.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
					if (uri != null && uri.length() > 0
							&& uri.equals(episode.getCurrentUrl())) {
						// Both counts default to 0 when missing, which leads to the size-only
						// message below.
						long progress = intent.getLongExtra(
								"com.mivorio.dev232445.app387456.extra.PROGRESS_BYTES", 0);
						long total = intent.getLongExtra(
								"com.mivorio.dev232445.app387456.extra.TOTAL_BYTES", 0);

						// If progress is reported and total filesize is known
						if (total > 0) {
							// With a known total, the text shows how far the download has got out
							// of the total size.
							episode.setStatusMessage(TimeFormatter
									.formatProgress(context, progress, total,
											context
													.getString(R.string.downloading_x_of_y_bytesize)));

							// Both byte counts go through the same toProgressValue conversion, so
							// the bar's max and progress are on one scale.
							int intProgress = TimeFormatter.toProgressValue(progress);
							int intTotal = TimeFormatter.toProgressValue(total);
							if (episode.downloadProgress == null) {
								episode.downloadProgress = (ProgressBar) episode
										.findViewById(R.id.download_progress);
							}

							if (episode.downloadProgress != null) {
								episode.downloadProgress.setMax(intTotal);
								episode.downloadProgress.setProgress(intProgress);
								// The bar is shown while the converted progress is below the
								// total. Once progress reaches or passes the total, the bar hides.
								episode.downloadProgress
										.setVisibility((intProgress < intTotal) ? View.VISIBLE
												: View.GONE);
							}
						} else {
							// When the total is unknown (0 or below), only the bytes so far are
							// shown. The progress bar is left as it was.
							episode.setStatusMessage(TimeFormatter
									.formatSize(context, progress,
											context
													.getString(R.string.downloading_x_bytesize)));
						}
						
						episode.updateDownloadMenu();
					}
				} else if ("com.mivorio.dev232445.app387456.FileDownloader.broadcast.CANCELLED".equals(action)) {
					String uri = intent
							.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
					if (uri != null && uri.length() > 0
							&& uri.equals(episode.getCurrentUrl())) {
						// Cancelling shows CANCELLED and hides the progress bar, so a partial bar
						// is not left on screen.
						episode.showStatus(CacheStatus.CANCELLED);

						if (episode.downloadProgress == null) {
							episode.downloadProgress = (ProgressBar) episode
									.findViewById(R.id.download_progress);
						}

						if (episode.downloadProgress != null) {
							episode.downloadProgress.setVisibility(View.GONE);
						}
						
						episode.updateDownloadMenu();
					}
				} else if ("com.mivorio.dev232445.app387456.FileDownloader.broadcast.ERROR".equals(action)) {
					String uri = intent
							.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
					if (uri != null && uri.length() > 0
							&& uri.equals(episode.getCurrentUrl())) {
						String message = intent
								.getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");

						// Same rule as for cache errors: a non-empty text is shown through
						// error_message; otherwise the generic ERROR label is used.
						if (message != null && message.length() > 0) {
							episode.setStatusMessage(context.getString(
									R.string.error_message, message));
						} else {
							episode.showStatus(CacheStatus.ERROR);
						}

						if (episode.downloadProgress == null) {
							episode.downloadProgress = (ProgressBar) episode
									.findViewById(R.id.download_progress);
						}

						if (episode.downloadProgress != null) {
							episode.downloadProgress.setVisibility(View.GONE);
						}

						episode.updateDownloadMenu();

					}
				}
	}

}
