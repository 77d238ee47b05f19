package com.mivorio.dev232445.app387456;

import android.view.View;

/**
 * The play button: plays the shown track in the preferred play mode.
 */
final class PlayClickListener2 implements View.OnClickListener {
	final Podcast9263_Episode episode;

	/**
	 * The byte is not read.
	 */
	PlayClickListener2(Podcast9263_Episode episode, byte unused) {
		this.episode = episode;
	}

	public final void onClick(View view) {
		this.episode.startPlayback(this.episode.playMode);
	}
}
