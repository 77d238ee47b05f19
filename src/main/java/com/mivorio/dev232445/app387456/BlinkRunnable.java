/*
 * Each run flips the Podcast9259 time view between visible and invisible, using pendingRestore as
 * the shared phase flag, so posting it repeatedly makes the view blink.
 */
package com.mivorio.dev232445.app387456;

import android.view.View;

final class BlinkRunnable implements Runnable {
	final Podcast9259 podcast;

	BlinkRunnable(final Podcast9259 podcast) {
		this.podcast = podcast;
	}

	public final void run() {
		if (podcast.timeCurrentView != null) {
			if (podcast.pendingRestore) {
				podcast.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				podcast.timeCurrentView.setVisibility(View.INVISIBLE);
			}

			// The phase flips only when the view exists, so a missing view leaves it unchanged.
			podcast.pendingRestore = !podcast.pendingRestore;
		}
	}
}
