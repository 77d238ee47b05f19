package com.mivorio.dev232445.app387456;

import android.content.DialogInterface;

/**
 * Any button of the Podcast9266 track-info dialog closes it, so the showing flag is cleared.
 */
final class Podcast9266TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Podcast9266 podcast;

    Podcast9266TrackInfoOkListener(Podcast9266 podcast) {
        this.podcast = podcast;
    }

    public void onClick(DialogInterface dialog, int which) {
        podcast.showingTrackInfo = false;
    }
}
