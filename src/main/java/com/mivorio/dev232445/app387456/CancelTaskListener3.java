/*
 * When its dialog is cancelled, stops the running track-info task, clears the task and its pending
 * item, and dismisses the progress dialog. With no task, it does nothing.
 */
package com.mivorio.dev232445.app387456;

import android.content.DialogInterface;

final class CancelTaskListener3 implements DialogInterface.OnCancelListener
{
	final Podcast9270 podcast;

	CancelTaskListener3(Podcast9270 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if (podcast.infoTask != null)
		{
			// Cancel task
			podcast.infoTask.cancel(true);

			podcast.infoTask = null;
			podcast.trackInfoItem = null;

			// Dismiss progress alert
			podcast.removeDialog(3);
		}
	}
}
