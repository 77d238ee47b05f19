/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched, on the list
 * screen.
 */
package com.mivorio.dev232445.app387456;

import android.widget.Toast;

final class ErrorToastTask implements Runnable {
	final Podcast9269 podcast;

    ErrorToastTask(Podcast9269 podcastParent) {
        podcast = podcastParent;
    }

    @Override
    public void run() {
        podcast.removeDialog(3);
        Toast.makeText(
    		podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
