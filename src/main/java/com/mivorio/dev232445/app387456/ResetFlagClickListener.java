/*
 * On any dialog button click, clears Podcast9259's showingTrackInfo flag, the same effect as
 * DismissFlagListener on cancel.
 */
package com.mivorio.dev232445.app387456;

import android.content.DialogInterface;

final class ResetFlagClickListener implements DialogInterface.OnClickListener {
	final Podcast9259 podcast;

	ResetFlagClickListener(final Podcast9259 podcast) {
		this.podcast = podcast;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		podcast.showingTrackInfo = false;
	}
}
