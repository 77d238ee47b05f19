package com.mivorio.dev232445.app387456;

import android.content.Context;
import android.text.format.Formatter;

import java.util.Locale;

/**
 * Formats play times as "m:ss" ("0:00", "1:30"), or "h:mm:ss" from an hour on, and the byte
 * counts of a running download.
 */
public final class TimeFormatter {
	private TimeFormatter() {
	}

	/**
	 * Formats a time in milliseconds; a negative time shows as "0:00".
	 */
	public static String formatMillis(int millis) {
		return formatSeconds(millis / 1000);
	}

	/**
	 * Formats a time in seconds, as {@link #formatMillis(int)} does: 90 gives "1:30".
	 */
	public static String formatSeconds(int seconds) {
		int time = Math.max(seconds, 0);
		int hours = time / 3600;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, time / 60 % 60, time % 60);
		}
		return String.format(Locale.US, "%d:%02d", time / 60, time % 60);
	}

	/**
	 * Fills the format's two places with the bytes received so far and the total, as readable
	 * sizes ("1.2 MB").
	 */
	public static String formatProgress(Context context, long bytes, long totalBytes, String format) {
		return String.format(format, Formatter.formatFileSize(context, bytes), Formatter.formatFileSize(context, totalBytes));
	}

	/**
	 * Fills the format's one place with the bytes received so far, for a download of unknown size.
	 */
	public static String formatSize(Context context, long bytes, String format) {
		return String.format(format, Formatter.formatFileSize(context, bytes));
	}

	/**
	 * A byte count as a progress bar value: kilobytes, so that large sizes stay within an int.
	 */
	public static int toProgressValue(long bytes) {
		return (int) Math.min(Math.max(bytes, 0) / 1024, Integer.MAX_VALUE);
	}
}
