package com.mivorio.dev232445.app387456;

import android.view.View;

/**
 * Blinks the current time: each run shows or hides it, cacheFlag holding the next state.
 */
final class Podcast9263_Episode$TickerCallback implements Runnable {
	final Podcast9263_Episode episode;

	Podcast9263_Episode$TickerCallback(Podcast9263_Episode episode) {
		this.episode = episode;
	}

	public final void run() {
		if (this.episode.currentTimeText != null) {
			this.episode.currentTimeText.setVisibility(this.episode.cacheFlag ? View.VISIBLE : View.INVISIBLE);
			this.episode.cacheFlag = !this.episode.cacheFlag;
		}
	}
}
