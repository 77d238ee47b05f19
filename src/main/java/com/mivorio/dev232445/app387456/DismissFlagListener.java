/*
 * On dialog cancel, clears Podcast9259's showingTrackInfo flag, so the activity no longer marks
 * the track info as shown.
 */
package com.mivorio.dev232445.app387456;

import android.content.DialogInterface;

final class DismissFlagListener implements DialogInterface.OnCancelListener {
	final Podcast9259 podcast;

	DismissFlagListener(final Podcast9259 podcast) {
		this.podcast = podcast;
	}

	public final void onCancel(final DialogInterface dialogInterface) {
		podcast.showingTrackInfo = false;
	}
}
