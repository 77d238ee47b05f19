package com.mivorio.dev232445.app387456;

import android.content.DialogInterface;

/**
 * A cancelled Podcast9266 track-info dialog is closed, so the showing flag is cleared.
 */
final class Podcast9266TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Podcast9266 podcast;

    Podcast9266TrackInfoCancelListener(Podcast9266 podcast) {
        this.podcast = podcast;
    }

    public void onCancel(DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }
}
