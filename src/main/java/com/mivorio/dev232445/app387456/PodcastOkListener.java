package com.mivorio.dev232445.app387456;

import android.content.DialogInterface;

final class PodcastOkListener implements DialogInterface.OnClickListener {

    /**
     * Any button clears showingTrackInfo; which is ignored, so every button counts as closing the
     * info dialog.
     */
    private final Podcast9267 podcast;

    /**
     * Creates a new click listener.
     *
     * @param podcast The parent activity.
     */
    PodcastOkListener(Podcast9267 podcast) {
        // Store the parent reference.
        this.podcast = podcast;
    }

    /**
     * Clears the showing flag when a track dialog button is clicked.
     *
     * @param dialog The dialog.
     * @param which  The button clicked.
     */
    public void onClick(DialogInterface dialog, int which) {
        // Clear the flag
        podcast.showingTrackInfo = false;
    }
}
