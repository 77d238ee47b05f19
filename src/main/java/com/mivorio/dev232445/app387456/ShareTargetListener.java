package com.mivorio.dev232445.app387456;

public interface ShareTargetListener
{
	/**
	 * Called on the main thread with a live stream's statistics, or StreamInfo.empty() when its
	 * server could not give them.
	 */
	void onShareTargetSelected(StreamInfo streamInfo);
}
