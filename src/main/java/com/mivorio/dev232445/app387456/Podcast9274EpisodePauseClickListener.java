package com.mivorio.dev232445.app387456;

import android.view.View;

/**
 * The episode screen's pause button.
 */
final class Podcast9274EpisodePauseClickListener implements View.OnClickListener {
	Podcast9274_Episode episode;

	/**
	 * The byte parameter is unused; the screen passes 0.
	 */
	Podcast9274EpisodePauseClickListener(Podcast9274_Episode episode, byte unused) {
		this.episode = episode;
	}

	@Override
	public final void onClick(View view) {
		this.episode.pausePlayback();
	}
}
