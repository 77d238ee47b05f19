package com.mivorio.dev232445.app387456;

public interface ShareTargetListener
{
	/**
	 * Called with the stream chosen as the share target.
	 */
	void onShareTargetSelected(StreamInfo streamInfo);
}
