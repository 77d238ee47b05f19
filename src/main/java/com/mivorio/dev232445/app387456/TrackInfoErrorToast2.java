/*
 * Closes dialog 3 on the second podcast screen and shows a long toast (duration 1 is LENGTH_LONG)
 * saying track info could not be retrieved.
 */
package com.mivorio.dev232445.app387456;

import android.widget.Toast;

final class TrackInfoErrorToast2 implements Runnable {
    final Podcast9263 podcast;

    TrackInfoErrorToast2(Podcast9263 podcast2) {
        this.podcast = podcast2;
    }

    public final void run() {
        this.podcast.removeDialog(3);
        Toast.makeText(this.podcast, R.string.unable_to_get_track_info, 1).show();
    }
}
