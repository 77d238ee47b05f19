/*
 * Each run flips the current time text between visible and invisible, using cacheConnected as the
 * toggle state, so posting it repeatedly makes the text blink. With no text view it does nothing.
 */
package com.mivorio.dev232445.app387456;

import android.view.View;

final class EpisodeBlinkRunnable3 implements Runnable {
    Podcast9272_Episode episode;

    EpisodeBlinkRunnable3(Podcast9272_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (this.episode.currentTimeText != null) {
            if (this.episode.cacheConnected) {
                this.episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                this.episode.currentTimeText.setVisibility(View.INVISIBLE);
            }

            // Inverted after use, so the next run shows the opposite state.
            this.episode.cacheConnected = !this.episode.cacheConnected;
        }
    }
}
