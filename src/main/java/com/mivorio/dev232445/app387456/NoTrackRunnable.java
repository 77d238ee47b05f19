package com.mivorio.dev232445.app387456;

import android.widget.Toast;

/**
 * Posted when there is no track to get info for: closes the progress dialog 3 and says so.
 */
final class NoTrackRunnable implements Runnable {
	final Podcast9264 podcast;

	NoTrackRunnable(Podcast9264 podcast) {
		this.podcast = podcast;
	}

	public final void run() {
		this.podcast.removeDialog(3);
		Toast.makeText(this.podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
