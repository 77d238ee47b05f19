/*
 * Blinks the podcast screen's current time view: each run sets it visible or invisible according
 * to forceRefresh, then flips that flag. A null view skips both steps.
 */
package com.mivorio.dev232445.app387456;

import android.view.View;

final class ProgressTickListener implements Runnable {
    Podcast9272 podcast;

    ProgressTickListener(Podcast9272 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (this.podcast.timeCurrentView != null) {
            if (this.podcast.forceRefresh) {
                this.podcast.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.podcast.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            this.podcast.forceRefresh = !this.podcast.forceRefresh;
        }
    }
}
