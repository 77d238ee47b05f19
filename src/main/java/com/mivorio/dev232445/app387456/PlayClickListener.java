/*
 * Starts playback through Podcast9261_Episode.beginPlayback. playMode is read at click time rather
 * than captured at construction, and the byte constructor argument is ignored.
 */
package com.mivorio.dev232445.app387456;

import android.view.View;

final class PlayClickListener implements View.OnClickListener {
	private PlayClickListener(Podcast9261_Episode episode) {
		super();
		this.episode = episode;
	}

	final Podcast9261_Episode episode;

	PlayClickListener(Podcast9261_Episode episode, byte unused) {
		this(episode);
	}

	@Override
	public final void onClick(View view) {
		Podcast9261_Episode.beginPlayback(this.episode, this.episode.playMode);
	}
}
