package com.mivorio.dev232445.app387456;

import android.view.View;

/**
 * Each run shows or hides the list screen's current-time view and flips loadingFlag, so repeated
 * runs make it blink.
 */
final class Podcast9274TickListener implements Runnable {
	Podcast9274 podcast;

	Podcast9274TickListener(Podcast9274 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		if (this.podcast.currentTimeView != null) {
			this.podcast.currentTimeView.setVisibility(this.podcast.loadingFlag ? View.VISIBLE : View.INVISIBLE);
			this.podcast.loadingFlag = !this.podcast.loadingFlag;
		}
	}
}
