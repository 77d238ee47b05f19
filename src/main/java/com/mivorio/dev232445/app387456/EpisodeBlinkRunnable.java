package com.mivorio.dev232445.app387456;

import android.view.View;

/**
 * Blinks the episode time view. seeking holds the visibility for the next run.
 */
final class EpisodeBlinkRunnable implements Runnable {
	final Podcast9259_Episode episode;

	EpisodeBlinkRunnable(final Podcast9259_Episode episode) {
		this.episode = episode;
	}

	public final void run() {
		if (episode.currentTimeView != null) {
			if (episode.seeking) {
				episode.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				episode.currentTimeView.setVisibility(View.INVISIBLE);
			}

			episode.seeking = !episode.seeking;
		}
	}
}
