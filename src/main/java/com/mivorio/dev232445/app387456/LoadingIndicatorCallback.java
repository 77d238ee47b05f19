package com.mivorio.dev232445.app387456;

import android.view.View;

/**
 * Each run shows or hides the episode's current-time text and flips cacheStarted, so repeated runs
 * make it blink.
 */
final class LoadingIndicatorCallback implements Runnable {
	Podcast9274_Episode episode;

	LoadingIndicatorCallback(Podcast9274_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void run() {
		if (this.episode.currentTimeText != null) {
			this.episode.currentTimeText.setVisibility(this.episode.cacheStarted ? View.VISIBLE : View.INVISIBLE);
			this.episode.cacheStarted = !this.episode.cacheStarted;
		}
	}
}
