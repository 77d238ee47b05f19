package com.mivorio.dev232445.app387456;

import android.widget.ScrollView;

/**
 * Posted after layout: scrolls the track-info view back to its saved offset.
 */
final class Podcast9263ScrollRunnable implements Runnable {
	final Podcast9263 podcast;
	final ScrollView scrollView;

	Podcast9263ScrollRunnable(Podcast9263 podcast, ScrollView scrollView) {
		this.podcast = podcast;
		this.scrollView = scrollView;
	}

	public final void run() {
		this.scrollView.scrollTo(0, this.podcast.trackInfoScrollY);
	}
}
