package com.mivorio.dev232445.app387456;

import android.content.DialogInterface;

/**
 * The track-info dialog's OK button marks the dialog as no longer showing.
 */
final class Podcast9274TrackInfoOkListener implements DialogInterface.OnClickListener {
	Podcast9274 podcast;

	Podcast9274TrackInfoOkListener(Podcast9274 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.podcast.showingTrackInfo = false;
	}
}
