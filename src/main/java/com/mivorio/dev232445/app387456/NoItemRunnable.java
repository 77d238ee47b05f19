/*
 * Dismisses dialog 3 and shows a long toast (duration 1 is Toast.LENGTH_LONG) saying the track
 * info could not be fetched.
 */
package com.mivorio.dev232445.app387456;

import android.widget.Toast;

final class NoItemRunnable implements Runnable {
	NoItemRunnable(Podcast9261 podcast) {
		super();
		this.podcast = podcast;
	}

	final Podcast9261 podcast;

	@Override
	public final void run() {
		this.podcast.removeDialog(3);
		Toast.makeText(this.podcast, R.string.unable_to_get_track_info, 1).show();
	}
}
