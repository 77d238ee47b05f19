/*
 * Closes dialog 3 on the first podcast screen and shows a long toast (duration 1 is LENGTH_LONG)
 * saying track info could not be retrieved.
 */
package com.mivorio.dev232445.app387456;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {
    final Podcast9262 podcast;

    TrackInfoErrorToast(Podcast9262 podcast2) {
        this.podcast = podcast2;
    }

    public final void run() {
        this.podcast.removeDialog(3);
        Toast.makeText(this.podcast, R.string.unable_to_get_track_info, 1).show();
    }
}
