package com.mivorio.dev232445.app387456;

import android.widget.Toast;

/**
 * With no item to look up, closes the "getting track info" dialog and says the track info could
 * not be had.
 */
final class ResetRunnable implements Runnable {
	Podcast9274 podcast;

	ResetRunnable(Podcast9274 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		this.podcast.removeDialog(3);
		Toast.makeText(this.podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
