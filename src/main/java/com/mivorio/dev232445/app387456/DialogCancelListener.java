package com.mivorio.dev232445.app387456;

import android.content.DialogInterface;

/**
 * Clears the showing flag when the track info dialog is dismissed by back or outside touch.
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener {
	DialogCancelListener(Podcast9261 arg1) {
		super();
		this.podcast = arg1;
	}

	final Podcast9261 podcast;

	@Override
	public final void onCancel(DialogInterface dialog) {
		this.podcast.showingTrackInfo = false;
	}
}
