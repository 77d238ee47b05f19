package com.mivorio.dev232445.app387456;

import android.view.View;

/**
 * The episode screen's play button: plays the shown track in the screen's play mode.
 */
final class PlayClickListener6 implements View.OnClickListener {
	Podcast9274_Episode episode;

	/**
	 * The byte parameter is unused; the screen passes 0.
	 */
	PlayClickListener6(Podcast9274_Episode episode, byte unused) {
		this.episode = episode;
	}

	@Override
	public final void onClick(View view) {
		Podcast9274_Episode.playWithMode(this.episode, this.episode.playbackMode);
	}
}
