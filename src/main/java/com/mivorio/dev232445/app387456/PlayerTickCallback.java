package com.mivorio.dev232445.app387456;

import android.view.View;

/**
 * Blink step of the Podcast9266 list: each run shows or hides the current-time view by
 * listLoaded, then flips the flag.
 */
final class PlayerTickCallback implements Runnable {
    final Podcast9266 podcast;

    PlayerTickCallback(Podcast9266 podcast) {
        this.podcast = podcast;
    }

    public void run() {
        if (podcast.timeCurrent != null) {
            podcast.timeCurrent.setVisibility(podcast.listLoaded ? View.VISIBLE : View.INVISIBLE);
            podcast.listLoaded = !podcast.listLoaded;
        }
    }
}
