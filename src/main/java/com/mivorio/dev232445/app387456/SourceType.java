package com.mivorio.dev232445.app387456;

import java.util.Locale;

/**
 * Type of a track, as named in the track type arrays: a bundled asset, a local file, a remote
 * audio file, a live stream, or a feed to expand into tracks.
 */
public enum SourceType {
	ASSET, FILE, URI, STREAM, FEED;

	public boolean isLiveStream() {
		return this == STREAM;
	}

	/**
	 * Returns the type named by a track type string such as "asset" or "feed".
	 */
	public static SourceType fromString(String type) {
		return valueOf(type.trim().toUpperCase(Locale.US));
	}
}
