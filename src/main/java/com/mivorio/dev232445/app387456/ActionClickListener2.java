/*
 * On click, starts episode playback with the play mode the screen holds at click time.
 */
package com.mivorio.dev232445.app387456;

import android.view.View;

/**
 * Event handler for the "play" button.
 */
final class ActionClickListener2 implements View.OnClickListener {
    final Podcast9268_Episode episode;

    private ActionClickListener2(Podcast9268_Episode parent) {
        episode = parent;
    }

    /**
     * The byte value is ignored; this only forwards to the private constructor.
     */
    ActionClickListener2(Podcast9268_Episode parent, byte unused) {
        this(parent);
    }


    @Override
    public void onClick(View v) {
        episode.startPlayback(episode.playMode);
    }
}
