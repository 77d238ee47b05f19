package com.mivorio.dev232445.app387456;

import android.view.View;

/**
 * The episode screen's play button: plays the shown track in the screen's play mode.
 */
final class Podcast9273EpisodePlayClickListener implements View.OnClickListener {
	Podcast9273_Episode episode;

	Podcast9273EpisodePlayClickListener(Podcast9273_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onClick(View view) {
		this.episode.startPlayback(this.episode.playerMode);
	}
}
