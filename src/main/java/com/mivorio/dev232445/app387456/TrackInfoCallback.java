package com.mivorio.dev232445.app387456;

public interface TrackInfoCallback
{
	/**
	 * Called on the main thread with the tags a loader read for a track, or TrackInfo.empty() when
	 * they could not be read.
	 */
	void onTrackInfoLoaded(TrackInfo info);
}
