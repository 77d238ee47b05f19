/*
 * Dialog cancel handler that aborts the running track-info task (cancel(true) allows its thread to
 * be interrupted). It then clears the task and the pending item and removes dialog 3. With no task
 * it does nothing.
 */
package com.mivorio.dev232445.app387456;

import android.content.DialogInterface;

final class CancelTaskListener2 implements DialogInterface.OnCancelListener {
    final Podcast9262 podcast;

    CancelTaskListener2(Podcast9262 podcast2) {
        this.podcast = podcast2;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        if (this.podcast.trackInfoTask != null) {
            this.podcast.trackInfoTask.cancel(true);
            this.podcast.trackInfoTask = null;
            this.podcast.pendingInfoItem = null;
            this.podcast.removeDialog(3);
        }
    }
}
