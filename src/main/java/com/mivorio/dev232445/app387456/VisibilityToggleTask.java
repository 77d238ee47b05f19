package com.mivorio.dev232445.app387456;

import android.view.View;

/**
 * Handler used to toggle visibility of the "pending" state for the current time label.
 */
final class VisibilityToggleTask implements Runnable {
    final Podcast9268_Episode episode;

    VisibilityToggleTask(Podcast9268_Episode parent) {
        episode = parent;
    }

    @Override
    public void run() {
        if (episode.currentTimeText != null) {
            if (episode.cacheFlag) {
                episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            }

            // The flag changes only when the label exists, so the blink phase holds while there is
            // no view.
            episode.cacheFlag = !episode.cacheFlag;
        }
    }
}
