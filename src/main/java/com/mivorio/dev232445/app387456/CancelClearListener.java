/*
 * Clears the activity's showingTrackInfo flag when the dialog is cancelled, so track info no
 * longer counts as showing.
 */
package com.mivorio.dev232445.app387456;

import android.content.DialogInterface;

final class CancelClearListener implements DialogInterface.OnCancelListener {
    Podcast9272 podcast;

    CancelClearListener(Podcast9272 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.podcast.showingTrackInfo = false;
    }
}
