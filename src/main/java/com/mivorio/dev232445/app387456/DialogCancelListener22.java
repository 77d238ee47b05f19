/*
 * Clears the second podcast screen's track-info showing flag when the dialog is cancelled instead
 * of closed through a button.
 */
package com.mivorio.dev232445.app387456;

import android.content.DialogInterface;

final class DialogCancelListener22 implements DialogInterface.OnCancelListener {
    final Podcast9263 podcast;

    DialogCancelListener22(Podcast9263 podcast2) {
        this.podcast = podcast2;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        this.podcast.showingTrackInfo = false;
    }
}
