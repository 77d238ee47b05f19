/*
 * Scrolls the given ScrollView to podcast.trackInfoScrollY with no horizontal offset, restoring
 * the saved track info position.
 */
package com.mivorio.dev232445.app387456;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
	final Podcast9259 podcast;
	final ScrollView view;

	ScrollRunnable(final Podcast9259 podcast, final ScrollView view) {
		this.podcast = podcast;
		this.view = view;
	}

	public final void run() {
		view.scrollTo(0, podcast.trackInfoScrollY);
	}
}
