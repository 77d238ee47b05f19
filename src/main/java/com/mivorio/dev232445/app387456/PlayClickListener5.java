/*
 * On click, pauses playback through the owning episode screen.
 */
package com.mivorio.dev232445.app387456;

import android.view.View;

/**
 * Event handler for the "pause" button
 */
final class PlayClickListener5 implements View.OnClickListener {
    final Podcast9268_Episode episode;

    private PlayClickListener5(Podcast9268_Episode parent) {
        episode = parent;
    }

    /**
     * The byte value is ignored; this only forwards to the private constructor.
     */
    PlayClickListener5(Podcast9268_Episode parent, byte unused) {
        this(parent);
    }

    @Override
    public void onClick(View v) {
        // Pause playback
        episode.pausePlayback();
    }
}
