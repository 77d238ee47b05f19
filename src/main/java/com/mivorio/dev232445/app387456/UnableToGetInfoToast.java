/*
 * Removes dialog 3 and shows the unable-to-get-track-info message as a toast; duration 1 is
 * Toast.LENGTH_LONG.
 */
package com.mivorio.dev232445.app387456;

import android.widget.Toast;

final class UnableToGetInfoToast implements Runnable {
    Podcast9272 podcast;


    UnableToGetInfoToast(Podcast9272 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        Toast.makeText(this.podcast, R.string.unable_to_get_track_info, 1).show();
    }
}
