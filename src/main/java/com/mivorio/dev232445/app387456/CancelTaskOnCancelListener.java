/*
 * Cancels a pending track-info task when its dialog is cancelled, interrupting it, clearing the
 * task and item fields and removing dialog 3.
 */
package com.mivorio.dev232445.app387456;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {
    final Podcast9269 podcast;

    CancelTaskOnCancelListener(Podcast9269 podcastParent) {
        podcast = podcastParent;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Does nothing when no task is pending.
        if (podcast.trackInfoTask != null) {
            podcast.trackInfoTask.cancel(true);
            podcast.trackInfoTask = null;
            podcast.trackInfoItem = null;
            podcast.removeDialog(3);
        }
    }
}
