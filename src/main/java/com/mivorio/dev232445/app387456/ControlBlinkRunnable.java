/*
 * Flips the episode's blink view between visible and invisible on each run, so posting it
 * repeatedly makes the view blink.
 */
package com.mivorio.dev232445.app387456;

final class ControlBlinkRunnable implements Runnable {
    final Podcast9262_Episode episode;

    ControlBlinkRunnable(Podcast9262_Episode podcast9262__Episode) {
        this.episode = podcast9262__Episode;
    }

    public final void run() {
        if (this.episode.blinkView != null) {
            // The flag gives the state to apply now and is then flipped: true shows the view (0 is
            // VISIBLE) and the next run hides it (4 is INVISIBLE).
            if (this.episode.blinkVisible) {
                this.episode.blinkView.setVisibility(0);
            } else {
                this.episode.blinkView.setVisibility(4);
            }
            this.episode.blinkVisible = !this.episode.blinkVisible;
        }
    }
}
