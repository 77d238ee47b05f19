package com.mivorio.dev232445.app387456;

import android.view.View;

/**
 * Blinks the current time: each run shows or hides it, trackChangePending holding the next state.
 */
final class TickListener implements Runnable {
	final Podcast9264 podcast;

	TickListener(Podcast9264 podcast) {
		this.podcast = podcast;
	}

	public final void run() {
		if (this.podcast.currentTimeView != null) {
			this.podcast.currentTimeView.setVisibility(this.podcast.trackChangePending ? View.VISIBLE : View.INVISIBLE);
			this.podcast.trackChangePending = !this.podcast.trackChangePending;
		}
	}
}
