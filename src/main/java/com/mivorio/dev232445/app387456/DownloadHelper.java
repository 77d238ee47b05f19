package com.mivorio.dev232445.app387456;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

/**
 * HTTP steps of FileDownloader: open the connection, check the content type, copy the body into
 * the target file.
 */
final class DownloadHelper {

	private DownloadHelper() {
	}

	/**
	 * Opens a GET connection and waits for the response; an answer other than 200 OK is an
	 * IOException. The user agent is sent only when it is not null.
	 */
	static HttpURLConnection openConnection(String url, String acceptHeader, String userAgent, int connectTimeoutMs, int readTimeoutMs) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(connectTimeoutMs);
		connection.setReadTimeout(readTimeoutMs);
		if (acceptHeader != null) {
			connection.setRequestProperty("Accept", acceptHeader);
		}
		if (userAgent != null) {
			connection.setRequestProperty("User-Agent", userAgent);
		}
		int code = connection.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			connection.disconnect();
			throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
		}
		return connection;
	}

	/**
	 * True when the response's content type starts with one of the given types, ignoring case.
	 */
	static boolean isUnacceptableContentType(HttpURLConnection connection, Collection<String> mimeTypes) {
		String contentType = connection.getContentType();
		if (contentType != null) {
			contentType = contentType.toLowerCase(Locale.US);
			for (String mimeType : mimeTypes) {
				if (contentType.startsWith(mimeType.toLowerCase(Locale.US))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Copies the body into target + ".part" and renames it to the target once complete, so a
	 * cancelled or failed download leaves no file that later passes for the download. A set
	 * cancelled flag ends the copy and removes the partial file.
	 */
	static void download(HttpURLConnection connection, File target, DownloadProgressListener listener) throws IOException {
		File partFile = new File(target.getPath() + ".part");
		long totalBytes = Math.max(connection.getContentLength(), 0);
		long bytesDownloaded = 0;
		boolean complete = false;
		InputStream in = connection.getInputStream();
		OutputStream out;
		try {
			out = new FileOutputStream(partFile);
		} catch (IOException e) {
			try {
				in.close();
			} finally {
				connection.disconnect();
			}
			throw e;
		}
		try {
			byte[] buffer = new byte[16384];
			int count;
			while (!listener.cancelled && (count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
				bytesDownloaded += count;
				listener.onProgress(bytesDownloaded, totalBytes);
			}
			complete = !listener.cancelled;
		} finally {
			out.close();
			in.close();
			connection.disconnect();
			if (!complete) {
				partFile.delete();
			}
		}
		if (complete) {
			target.delete();
			if (!partFile.renameTo(target)) {
				partFile.delete();
				throw new IOException("Unable to rename " + partFile + " to " + target);
			}
		}
	}
}
