package com.mivorio.dev232445.app387456;

import android.widget.ScrollView;

/**
 * Runnable for setting a scroll view to its last position.
 */
final class ScrollToPositionRunnable implements Runnable {

    /**
     * Restores trackInfoScrollY as it is when run is called. Posting this after layout lets the
     * scroll apply to the finished view.
     */
    private final ScrollView scrollView;
    private final Podcast9267 podcast;

    /**
     * Creates a new runnable.
     *
     * @param podcast    The parent activity.
     * @param scrollView The view to scroll.
     */
    ScrollToPositionRunnable(Podcast9267 podcast, ScrollView scrollView) {
        // Store the parent reference.
        this.podcast = podcast;

        // Store the scroll view reference.
        this.scrollView = scrollView;
    }

    /**
     * Scrolls the view to its last stored position.
     */
    public void run() {
        // Reset the scroll y position
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }
}
