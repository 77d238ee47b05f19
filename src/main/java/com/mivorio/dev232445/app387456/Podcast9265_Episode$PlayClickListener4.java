package com.mivorio.dev232445.app387456;

import android.view.View;

/**
 * Play button of the episode screen: plays the shown track in the screen's play mode.
 */
final class Podcast9265_Episode$PlayClickListener4 implements View.OnClickListener {
	final Podcast9265_Episode episode;

	Podcast9265_Episode$PlayClickListener4(Podcast9265_Episode episode) {
		this.episode = episode;
	}

	public void onClick(View view) {
		episode.play(episode.playMode);
	}
}
