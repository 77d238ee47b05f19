package com.mivorio.dev232445.app387456;

import android.content.DialogInterface;

final class PodcastCancelListener2 implements DialogInterface.OnCancelListener {

    /**
     * Clearing showingTrackInfo on cancel keeps the flag in step with the dialog when it is
     * dismissed without a button.
     */
    private final Podcast9267 podcast;

    /**
     * Creates a new cancel listener.
     *
     * @param podcast The parent activity.
     */
    PodcastCancelListener2(Podcast9267 podcast) {
        // Store the parent reference.
        this.podcast = podcast;
    }

    /**
     * Clears the showing flag when the track dialog is canceled.
     *
     * @param dialog The canceled dialog.
     */
    public void onCancel(DialogInterface dialog) {
        // Clear the flag
        podcast.showingTrackInfo = false;
    }
}
