package com.mivorio.dev232445.app387456;

import android.widget.ScrollView;

/**
 * Scrolls the track-info dialog back to its saved vertical position.
 */
final class ScrollPositionRestorer implements Runnable {
	Podcast9273 podcast;
	ScrollView view;

	ScrollPositionRestorer(Podcast9273 podcast, ScrollView view) {
		this.podcast = podcast;
		this.view = view;
	}

	@Override
	public final void run() {
		this.view.scrollTo(0, this.podcast.trackInfoScrollY);
	}
}
