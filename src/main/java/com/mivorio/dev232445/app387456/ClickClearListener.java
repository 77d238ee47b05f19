/*
 * Clears showingTrackInfo when any dialog button is clicked, whatever its which value, matching
 * the cancel path.
 */
package com.mivorio.dev232445.app387456;

import android.content.DialogInterface;

final class ClickClearListener implements DialogInterface.OnClickListener {
    Podcast9272 podcast;

    ClickClearListener(Podcast9272 podcast) {
        this.podcast = podcast;
    }


    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.podcast.showingTrackInfo = false;
    }
}
