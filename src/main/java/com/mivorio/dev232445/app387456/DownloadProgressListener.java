package com.mivorio.dev232445.app387456;

import android.os.SystemClock;

/**
 * Passes the progress of one download on to its FileDownloader as PROGRESS broadcasts and carries
 * the flag that stops the download.
 */
final class DownloadProgressListener {
	/**
	 * Progress is broadcast at most this often, apart from the last report of a known total.
	 */
	private static final long INTERVAL_MS = 250;
	final FileDownloader downloader;
	final String from;
	/**
	 * Set on the main thread by FileDownloader, read on its worker thread by DownloadHelper.
	 */
	volatile boolean cancelled;
	private long lastReport;

	DownloadProgressListener(FileDownloader downloader, String from) {
		this.downloader = downloader;
		this.from = from;
	}

	/**
	 * Called after each chunk with the bytes written so far and the total, which is 0 when the
	 * server did not give a length.
	 */
	void onProgress(long bytesDownloaded, long totalBytes) {
		long now = SystemClock.elapsedRealtime();
		if (bytesDownloaded == totalBytes || now - this.lastReport >= INTERVAL_MS) {
			this.lastReport = now;
			this.downloader.broadcastProgress(this.from, bytesDownloaded, totalBytes);
		}
	}
}
