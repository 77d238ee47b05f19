package com.mivorio.dev232445.app387456;

import android.widget.ScrollView;

/**
 * Scrolls the track-info dialog back to its saved vertical position.
 */
final class Podcast9274ScrollRunnable implements Runnable {
	Podcast9274 podcast;
	ScrollView view;

	Podcast9274ScrollRunnable(Podcast9274 podcast, ScrollView view) {
		this.podcast = podcast;
		this.view = view;
	}

	@Override
	public final void run() {
		this.view.scrollTo(0, this.podcast.trackInfoScrollY);
	}
}
