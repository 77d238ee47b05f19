package com.mivorio.dev232445.app387456;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog stops the running track-info task and forgets its
 * item. Nothing happens when no task runs.
 */
final class Podcast9263CancelListener implements DialogInterface.OnCancelListener {
	final Podcast9263 podcast;

	Podcast9263CancelListener(Podcast9263 podcast) {
		this.podcast = podcast;
	}

	public final void onCancel(DialogInterface dialogInterface) {
		if (this.podcast.currentTask != null) {
			this.podcast.currentTask.cancel(true);
			this.podcast.currentTask = null;
			this.podcast.trackInfoItem = null;
			this.podcast.removeDialog(3);
		}
	}
}
