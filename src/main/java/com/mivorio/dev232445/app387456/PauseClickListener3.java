/*
 * Hands each tap on the episode screen's pause button to the episode's pausePlayback and does
 * nothing else itself.
 */
package com.mivorio.dev232445.app387456;

import android.view.View;

/**
 * The episode screen's pause button.
 */
final class PauseClickListener3 implements View.OnClickListener {
	Podcast9273_Episode episode;

	PauseClickListener3(Podcast9273_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onClick(View view) {
		this.episode.pausePlayback();
	}
}
