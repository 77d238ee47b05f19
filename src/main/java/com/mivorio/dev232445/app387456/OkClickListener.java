/*
 * Clears showingTrackInfo when any dialog button is clicked, doing the same as
 * DialogCancelListener does on cancel.
 */
package com.mivorio.dev232445.app387456;

import android.content.DialogInterface;

final class OkClickListener implements DialogInterface.OnClickListener {
	OkClickListener(Podcast9261 podcast) {
		super();
		this.podcast = podcast;
	}

	final Podcast9261 podcast;

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		this.podcast.showingTrackInfo = false;
	}
}
