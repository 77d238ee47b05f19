/*
 * On dialog cancel, if a track info task is running, cancels it with interruption, clears
 * trackInfoItem and removes dialog 3. Without a task nothing changes.
 */
package com.mivorio.dev232445.app387456;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener
{
	final Podcast9265 podcast;
	
	TaskCancelListener(Podcast9265 podcast)
	{
		this.podcast = podcast;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if (podcast.trackInfoTask != null)
		{
			podcast.trackInfoTask.cancel(true);
			podcast.trackInfoTask = null;
			podcast.trackInfoItem = null;
			podcast.removeDialog(3);
		}
	}
}
