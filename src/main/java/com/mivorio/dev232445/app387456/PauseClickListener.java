package com.mivorio.dev232445.app387456;

import android.view.View;

/**
 * Pause button: forwards to the activity's pause.
 */
final class PauseClickListener implements View.OnClickListener {
	private PauseClickListener(Podcast9261_Episode arg1) {
		super();
		this.episode = arg1;
	}

	final Podcast9261_Episode episode;

	/**
	 * The byte argument is unused and only picks this constructor.
	 */
	PauseClickListener(Podcast9261_Episode arg1, byte arg2) {
		this(arg1);
	}

	@Override
	public final void onClick(View view) {
		this.episode.pausePlayback();
	}
}
