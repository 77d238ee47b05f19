package com.mivorio.dev232445.app387456;

import android.view.View;

/**
 * The pause button: pauses the shown track when it is the one playing.
 */
final class Podcast9263EpisodePauseClickListener implements View.OnClickListener {
	final Podcast9263_Episode episode;

	/**
	 * The byte is not read.
	 */
	Podcast9263EpisodePauseClickListener(Podcast9263_Episode episode, byte unused) {
		this.episode = episode;
	}

	public final void onClick(View view) {
		this.episode.pausePlayback();
	}
}
