/*
 * Clears the first podcast screen's track-info showing flag when the dialog is cancelled instead
 * of closed through a button.
 */
package com.mivorio.dev232445.app387456;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener {
    final Podcast9262 podcast;

    DialogCancelListener2(Podcast9262 podcast2) {
        this.podcast = podcast2;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        this.podcast.showingTrackInfo = false;
    }
}
