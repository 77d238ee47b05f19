package com.mivorio.dev232445.app387456;

import android.widget.ScrollView;

/**
 * Posted after layout: scrolls the Podcast9266 track-info text back to its stored position.
 */
final class TrackInfoScrollRunnable implements Runnable {
    final Podcast9266 podcast;
    final ScrollView scrollView;

    TrackInfoScrollRunnable(Podcast9266 podcast, ScrollView scrollView) {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }

    public void run() {
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }
}
