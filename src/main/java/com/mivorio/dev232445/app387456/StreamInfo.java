package com.mivorio.dev232445.app387456;

/**
 * Statistics of a live stream's server: the fields of a Shoutcast status line (current listeners,
 * status, peak, max and unique listeners, bitrate and song title), and the URL to play.
 */
public final class StreamInfo {
	/**
	 * Stands for "no statistics"; callers compare with it by identity.
	 */
	private static final StreamInfo EMPTY = new StreamInfo(0, 0, 0, 0, 0, 0, "", "");

	private final int currentListeners;
	/** Non-zero while the stream is online. */
	private final int status;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String songTitle;
	private final String streamUrl;

	/**
	 * Text arguments must not be null.
	 */
	public StreamInfo(int currentListeners, int status, int peakListeners, int maxListeners, int uniqueListeners,
			int bitrate, String songTitle, String streamUrl) {
		this.currentListeners = currentListeners;
		this.status = status;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.songTitle = songTitle;
		this.streamUrl = streamUrl;
	}

	public static StreamInfo empty() {
		return EMPTY;
	}

	public int getCurrentListeners() {
		return this.currentListeners;
	}

	public int getStatus() {
		return this.status;
	}

	public int getPeakListeners() {
		return this.peakListeners;
	}

	public int getMaxListeners() {
		return this.maxListeners;
	}

	public int getUniqueListeners() {
		return this.uniqueListeners;
	}

	public int getBitrate() {
		return this.bitrate;
	}

	public String getSongTitle() {
		return this.songTitle;
	}

	public String getStreamUrl() {
		return this.streamUrl;
	}
}
