/*
 * Toggles currentTimeView between visible (0) and invisible (4), with resumeSuppressed holding the
 * phase. Each run makes one toggle and does not reschedule itself, so repeated posting produces a
 * blink.
 */
package com.mivorio.dev232445.app387456;

final class Podcast9262BlinkRunnable implements Runnable {
	Podcast9262BlinkRunnable(Podcast9262 podcast) {
		super();
		this.podcast = podcast;
	}

	final Podcast9262 podcast;

	@Override
	public final void run() {
		if(this.podcast.currentTimeView != null) {
			if(this.podcast.resumeSuppressed) {
				this.podcast.currentTimeView.setVisibility(0);
			}
			else {
				this.podcast.currentTimeView.setVisibility(4);
			}

			this.podcast.resumeSuppressed = !this.podcast.resumeSuppressed;
		}
	}
}
