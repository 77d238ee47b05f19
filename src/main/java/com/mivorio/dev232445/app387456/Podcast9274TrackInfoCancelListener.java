package com.mivorio.dev232445.app387456;

import android.content.DialogInterface;

/**
 * Cancelling the track-info dialog marks it as no longer showing.
 */
final class Podcast9274TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	Podcast9274 podcast;

	Podcast9274TrackInfoCancelListener(Podcast9274 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		this.podcast.showingTrackInfo = false;
	}
}
