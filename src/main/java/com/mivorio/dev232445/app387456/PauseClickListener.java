/*
 * Forwards clicks to Podcast9261_Episode.pausePlayback. The byte argument of the package
 * constructor is ignored and only routes to the private constructor.
 */
package com.mivorio.dev232445.app387456;

import android.view.View;

final class PauseClickListener implements View.OnClickListener {
	private PauseClickListener(Podcast9261_Episode episode) {
		super();
		this.episode = episode;
	}

	final Podcast9261_Episode episode;

	PauseClickListener(Podcast9261_Episode episode, byte unused) {
		this(episode);
	}

	@Override
	public final void onClick(View view) {
		this.episode.pausePlayback();
	}
}
