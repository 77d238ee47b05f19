package com.mivorio.dev232445.app387456;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog cancels the running info task and forgets it and its
 * item.
 */
final class Podcast9274CancelListener implements DialogInterface.OnCancelListener {
	Podcast9274 podcast;

	Podcast9274CancelListener(Podcast9274 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (this.podcast.trackInfoTask != null) {
			this.podcast.trackInfoTask.cancel(true);
			this.podcast.trackInfoTask = null;
			this.podcast.trackInfoItem = null;
			this.podcast.removeDialog(3);
		}
	}
}
