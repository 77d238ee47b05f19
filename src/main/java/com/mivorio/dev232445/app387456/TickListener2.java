package com.mivorio.dev232445.app387456;

import android.view.View;

/**
 * Each run shows or hides the episode's current-time text and flips resumed, so repeated runs
 * make it blink.
 */
final class TickListener2 implements Runnable {
	Podcast9273_Episode episode;

	TickListener2(Podcast9273_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void run() {
		if (this.episode.currentTimeText != null) {
			this.episode.currentTimeText.setVisibility(this.episode.resumed ? View.VISIBLE : View.INVISIBLE);
			this.episode.resumed = !this.episode.resumed;
		}
	}
}
