/*
 * On any dialog button click, clears the list screen's flag marking track info as shown.
 */
package com.mivorio.dev232445.app387456;

import android.content.DialogInterface;

final class ResetOnClickListener implements DialogInterface.OnClickListener {
    final Podcast9269 podcast;

    ResetOnClickListener(Podcast9269 parent) {
        podcast = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        podcast.showingTrackInfo = false;
    }
}
