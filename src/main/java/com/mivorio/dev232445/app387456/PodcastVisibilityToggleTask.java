package com.mivorio.dev232445.app387456;

import android.view.View;

/**
 * Handler used to toggle visibility of the "pending" state for the current time label.
 */
final class PodcastVisibilityToggleTask implements Runnable {
    final Podcast9269 podcast;

    PodcastVisibilityToggleTask(Podcast9269 parent) {
        podcast = parent;
    }

    @Override
    public void run() {
        if (podcast.currentTimeView != null) {

            if (podcast.playbackPending) {
                podcast.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                podcast.currentTimeView.setVisibility(View.INVISIBLE);
            }

            // The flag changes only when the label exists, so the blink phase holds while there is
            // no view.
            podcast.playbackPending = !podcast.playbackPending;
        }
    }
}
