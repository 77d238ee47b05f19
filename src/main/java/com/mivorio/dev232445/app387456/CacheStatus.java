package com.mivorio.dev232445.app387456;

import android.content.Context;

/**
 * State of a track in the download cache and in the player. The names are broadcast as they are.
 */
public enum CacheStatus {
	NONE(R.string.cache_status_none),
	QUEUED(R.string.cache_status_queued),
	DOWNLOADING(R.string.cache_status_downloading),
	DOWNLOADED(R.string.cache_status_downloaded),
	CANCELLED(R.string.cache_status_cancelled),
	ERROR(R.string.cache_status_error),
	READY(R.string.cache_status_ready),
	STREAMING(R.string.cache_status_streaming),
	PLAYING(R.string.cache_status_playing),
	PAUSED(R.string.cache_status_paused),
	STOPPED(R.string.cache_status_stopped);

	private final int labelId;

	CacheStatus(int labelId) {
		this.labelId = labelId;
	}

	/**
	 * Returns the text of the status line for this state.
	 */
	public String getLabel(Context context) {
		return context.getString(this.labelId);
	}
}
