package com.mivorio.dev232445.app387456;

import android.view.View;

/**
 * Handler used to toggle visibility of the "pending" state for the current time label.
 */
final class EpisodeVisibilityToggleTask implements Runnable {
    final Podcast9269_Episode episode;

    EpisodeVisibilityToggleTask(Podcast9269_Episode parent) {
        episode = parent;
    }

    @Override
    public void run() {
        if (episode.currentTimeText != null) {
            if (episode.pendingFlag) {
                episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            }

            // The flag changes only when the label exists, so the blink phase holds while there is
            // no view.
            episode.pendingFlag = !episode.pendingFlag;
        }
    }
}
