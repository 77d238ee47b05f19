/*
 * Restores the saved vertical scroll offset of the track-info scroll view, keeping the left edge
 * at 0.
 */
package com.mivorio.dev232445.app387456;

import android.widget.ScrollView;

final class ScrollToBottomRunnable implements Runnable {
    final Podcast9262 podcast;
    final ScrollView view;

    ScrollToBottomRunnable(Podcast9262 podcast2, ScrollView scrollView) {
        this.podcast = podcast2;
        this.view = scrollView;
    }

    public final void run() {
        this.view.scrollTo(0, this.podcast.trackInfoScrollY);
    }
}
