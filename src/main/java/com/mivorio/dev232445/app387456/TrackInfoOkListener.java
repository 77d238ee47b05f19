package com.mivorio.dev232445.app387456;

import android.content.DialogInterface;

/**
 * The track-info dialog's OK button: the dialog is no longer shown.
 */
final class TrackInfoOkListener implements DialogInterface.OnClickListener {
	final Podcast9264 podcast;

	TrackInfoOkListener(Podcast9264 podcast) {
		this.podcast = podcast;
	}

	public final void onClick(DialogInterface dialog, int which) {
		this.podcast.showingTrackInfo = false;
	}
}
