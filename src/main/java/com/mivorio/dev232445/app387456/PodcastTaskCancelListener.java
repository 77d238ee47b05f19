package com.mivorio.dev232445.app387456;

import android.content.DialogInterface;

final class PodcastTaskCancelListener implements DialogInterface.OnCancelListener {

    private final Podcast9267 podcast;

    /**
     * Cancels with interruption, then resets the info fields and removes dialog 3. When no task
     * exists, nothing happens and the dialog stays open.
     */
    PodcastTaskCancelListener(Podcast9267 podcast) {
        // Store the parent reference.
        this.podcast = podcast;
    }

    /**
     * Cancels the running track info task.
     */
    public void onCancel(DialogInterface dialog) {
        // Check for a running task
        if (podcast.trackInfoTask != null) {
            // cancel task
            podcast.trackInfoTask.cancel(true);
            // Drop the finished task
            podcast.trackInfoTask = null;
            // Drop the pending item
            podcast.trackInfoItem = null;
            // clear the task info dialog
            podcast.removeDialog(3);
        }
    }
}
