/*
 * Scrolls the ScrollView vertically to trackInfoScrollY, which is read when run rather than when
 * created; the info callbacks set it to 0, the top.
 */
package com.mivorio.dev232445.app387456;

import android.widget.ScrollView;

final class ScrollToEndTask implements Runnable {
	ScrollToEndTask(Podcast9261 podcast, ScrollView scrollView) {
		super();
		this.podcast = podcast;
		this.scrollView = scrollView;
	}

	final Podcast9261 podcast;

	final ScrollView scrollView;

	@Override
	public final void run() {
		this.scrollView.scrollTo(0, this.podcast.trackInfoScrollY);
	}
}
