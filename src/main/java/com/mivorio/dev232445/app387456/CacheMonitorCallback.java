package com.mivorio.dev232445.app387456;

import android.view.View;

/**
 * Each run shows or hides the list screen's current-time view and flips infoEnabled, so repeated
 * runs make it blink.
 */
final class CacheMonitorCallback implements Runnable {
	Podcast9273 podcast;

	CacheMonitorCallback(Podcast9273 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		if (this.podcast.currentTimeView != null) {
			this.podcast.currentTimeView.setVisibility(this.podcast.infoEnabled ? View.VISIBLE : View.INVISIBLE);
			this.podcast.infoEnabled = !this.podcast.infoEnabled;
		}
	}
}
