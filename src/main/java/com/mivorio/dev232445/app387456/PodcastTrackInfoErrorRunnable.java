package com.mivorio.dev232445.app387456;

import android.widget.Toast;

/**
 * Runnable for handling track info error.
 *
 */
final class PodcastTrackInfoErrorRunnable implements Runnable {

    /**
     * Closes the progress dialog 3 and reports the failure with a long toast. No info dialog is
     * shown.
     */
    final Podcast9267 podcast;
    /**
     * Creates a new runnable.
     *
     * @param podcast The parent activity.
     */
    PodcastTrackInfoErrorRunnable(Podcast9267 podcast) {
        // Store the parent reference.
        this.podcast = podcast;
    }

    /**
     * Show an error toast.
     */
    public void run() {
        // clear the task info dialog
        podcast.removeDialog(3);

        // Show an error
        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
