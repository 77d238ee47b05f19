/*
 * When the dialog is cancelled, interrupts any running track info task, clears the task and its
 * item, and removes dialog 3.
 */
package com.mivorio.dev232445.app387456;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
	final Podcast9259 podcast;

	CancelTaskListener(final Podcast9259 podcast) {
		this.podcast = podcast;
	}

	public final void onCancel(final DialogInterface dialogInterface) {
		if (podcast.trackInfoTask != null) {
			podcast.trackInfoTask.cancel(true);
			podcast.trackInfoTask = null;
			podcast.trackInfoItem = null;
			podcast.removeDialog(3);
		}
	}
}
