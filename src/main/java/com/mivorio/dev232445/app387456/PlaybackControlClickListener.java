/*
 * Click listener that pauses the episode's playback through pausePlayback.
 */
package com.mivorio.dev232445.app387456;

import android.view.View;

final class PlaybackControlClickListener implements View.OnClickListener {
	final Podcast9259_Episode episode;

	private PlaybackControlClickListener(final Podcast9259_Episode episode) {
		this.episode = episode;
	}

	/**
	 * The byte argument is ignored; this constructor only forwards to the private one.
	 */
	PlaybackControlClickListener(final Podcast9259_Episode episode, final byte unused) {
		this(episode);
	}

	public final void onClick(final View view) {
		episode.pausePlayback();
	}
}
