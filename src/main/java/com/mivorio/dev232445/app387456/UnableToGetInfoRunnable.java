/*
 * Removes dialog 3 and shows a long toast saying the track info could not be obtained.
 */
package com.mivorio.dev232445.app387456;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable {
	final Podcast9259 podcast;

	UnableToGetInfoRunnable(final Podcast9259 podcast) {
		this.podcast = podcast;
	}

	public final void run() {
		podcast.removeDialog(3);
		Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
