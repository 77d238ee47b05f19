/*
 * On dialog cancel, cancels the pending trackLoadTask with interruption, clears it and the pending
 * item, and removes dialog 3. Nothing happens when no task is pending.
 */
package com.mivorio.dev232445.app387456;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener {
	ProgressCancelListener(Podcast9261 podcast) {
		super();
		this.podcast = podcast;
	}

	final Podcast9261 podcast;

	@Override
	public final void onCancel(DialogInterface dialog) {
		if(this.podcast.trackLoadTask != null) {
			this.podcast.trackLoadTask.cancel(true);
			this.podcast.trackLoadTask = null;
			this.podcast.pendingInfoItem = null;
			this.podcast.removeDialog(3);
		}
	}
}
