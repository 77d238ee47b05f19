package com.mivorio.dev232445.app387456;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog of Podcast9266 interrupts the running task and drops
 * it and its item. With no task running nothing happens.
 */
final class TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {
    final Podcast9266 podcast;

    TrackInfoProgressCancelListener(Podcast9266 podcast) {
        this.podcast = podcast;
    }

    public void onCancel(DialogInterface dialog) {
        if (podcast.trackInfoTask != null) {
            podcast.trackInfoTask.cancel(true);
            podcast.trackInfoTask = null;
            podcast.trackInfoItem = null;
            podcast.removeDialog(3);
        }
    }
}
