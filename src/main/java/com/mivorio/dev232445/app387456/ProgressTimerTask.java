/*
 * Toggles Podcast9261_Episode's currentTimeText between visible (0) and invisible (4), using
 * fromSavedState as the phase. One toggle per run, with no self-repost.
 */
package com.mivorio.dev232445.app387456;

final class ProgressTimerTask implements Runnable {
	ProgressTimerTask(Podcast9261_Episode episode) {
		super();
		this.episode = episode;
	}

	final Podcast9261_Episode episode;

	@Override
	public final void run() {
		if(this.episode.currentTimeText != null) {
			if(this.episode.fromSavedState) {
				this.episode.currentTimeText.setVisibility(0);
			}
			else {
				this.episode.currentTimeText.setVisibility(4);
			}
			this.episode.fromSavedState = !this.episode.fromSavedState;
		}
	}
}
