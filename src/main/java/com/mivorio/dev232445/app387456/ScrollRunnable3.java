/*
 * Scrolls the given scroll view to horizontal position zero and the saved trackInfoScrollY, which
 * is read when the runnable runs, not when it is created.
 */
package com.mivorio.dev232445.app387456;

import android.widget.ScrollView;

final class ScrollRunnable3 implements Runnable {
    Podcast9272 podcast;
    ScrollView view;

    ScrollRunnable3(Podcast9272 podcast, ScrollView view) {
        this.podcast = podcast;
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.scrollTo(0, this.podcast.trackInfoScrollY);
    }
}
