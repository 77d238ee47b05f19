package com.mivorio.dev232445.app387456;

import android.content.DialogInterface;

/**
 * Cancelling the track-info dialog: the dialog is no longer shown.
 */
final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	final Podcast9264 podcast;

	TrackInfoCancelListener(Podcast9264 podcast) {
		this.podcast = podcast;
	}

	public final void onCancel(DialogInterface dialog) {
		this.podcast.showingTrackInfo = false;
	}
}
