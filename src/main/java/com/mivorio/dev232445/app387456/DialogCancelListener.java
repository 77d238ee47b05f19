/*
 * Clears Podcast9261's showingTrackInfo flag when the dialog is cancelled by back press or an
 * outside touch.
 */
package com.mivorio.dev232445.app387456;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
	DialogCancelListener(Podcast9261 podcast) {
		super();
		this.podcast = podcast;
	}

	final Podcast9261 podcast;

	@Override
	public final void onCancel(DialogInterface dialog) {
		this.podcast.showingTrackInfo = false;
	}
}
