/*
 * Flips the current-time view between visible and invisible on each run, using trackInfoShown as
 * the toggle flag. A null view leaves the flag unchanged.
 */
package com.mivorio.dev232445.app387456;

final class ControlBlinkRunnable2 implements Runnable {
    final Podcast9263 podcast;

    ControlBlinkRunnable2(Podcast9263 podcast2) {
        this.podcast = podcast2;
    }

    public final void run() {
        if (this.podcast.timeCurrentView != null) {
            if (this.podcast.trackInfoShown) {
                this.podcast.timeCurrentView.setVisibility(0);
            } else {
                this.podcast.timeCurrentView.setVisibility(4);
            }
            this.podcast.trackInfoShown = !this.podcast.trackInfoShown;
        }
    }
}
