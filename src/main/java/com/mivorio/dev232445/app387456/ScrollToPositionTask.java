/*
 * Scrolls the given view to x zero and to the track-info scroll offset saved on the list screen.
 */
package com.mivorio.dev232445.app387456;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {
	final Podcast9269 podcast;
	final ScrollView view;

    ScrollToPositionTask(Podcast9269 podcastParent, ScrollView scrollView) {
        podcast = podcastParent;
        view = scrollView;
    }

    @Override
    public void run() {
        view.scrollTo(0, podcast.trackInfoScrollY);
    }
}
