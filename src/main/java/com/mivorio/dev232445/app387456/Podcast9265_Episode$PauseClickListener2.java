package com.mivorio.dev232445.app387456;

import android.view.View;

/**
 * Pause button of the episode screen; the screen pauses only its own track.
 */
final class Podcast9265_Episode$PauseClickListener2 implements View.OnClickListener {
	final Podcast9265_Episode episode;

	Podcast9265_Episode$PauseClickListener2(Podcast9265_Episode episode) {
		this.episode = episode;
	}

	public void onClick(View view) {
		episode.pausePlayback();
	}
}
