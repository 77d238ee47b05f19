package com.mivorio.dev232445.app387456;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll position of the track info view when posted.
 */
final class ScrollToEndTask implements Runnable {
	ScrollToEndTask(Podcast9261 arg1, ScrollView arg2) {
		super();
		this.podcast = arg1;
		this.scrollView = arg2;
	}

	final Podcast9261 podcast;

	final ScrollView scrollView;

	@Override
	public final void run() {
		// The x offset is fixed at 0, so only the vertical position is kept.
		this.scrollView.scrollTo(0, this.podcast.trackInfoScrollY);
	}
}
