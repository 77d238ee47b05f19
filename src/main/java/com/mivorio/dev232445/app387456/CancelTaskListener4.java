/*
 * On dialog cancel, stops a running track info task with interruption allowed, drops the task and
 * the pending item, and removes dialog 3. It does nothing when no task is set.
 */
package com.mivorio.dev232445.app387456;

import android.content.DialogInterface;

final class CancelTaskListener4 implements DialogInterface.OnCancelListener {
    Podcast9272 podcast;

    CancelTaskListener4(Podcast9272 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.podcast.trackInfoTask != null) {
            this.podcast.trackInfoTask.cancel(true);
            this.podcast.trackInfoTask = null;
            this.podcast.trackInfoItem = null;
            this.podcast.removeDialog(3);
        }

    }
}
