/*
 * Click listener that starts episode playback in the episode's current playbackMode through the
 * static startPlayback helper.
 */
package com.mivorio.dev232445.app387456;

import android.view.View;

final class SeekControlClickListener implements View.OnClickListener {
	final Podcast9259_Episode episode;

	private SeekControlClickListener(final Podcast9259_Episode episode) {
		this.episode = episode;
	}

	/**
	 * The byte argument is ignored; this constructor only forwards to the private one.
	 */
	SeekControlClickListener(final Podcast9259_Episode episode, final byte unused) {
		this(episode);
	}

	public final void onClick(final View view) {
		Podcast9259_Episode.startPlayback(episode, episode.playbackMode);
	}
}
