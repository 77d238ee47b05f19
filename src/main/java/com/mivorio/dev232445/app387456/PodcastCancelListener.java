/*
 * On dialog cancel, if a track info task is running, cancels it with interruption, drops the
 * pending item and removes dialog 3. Without a task nothing changes.
 */
package com.mivorio.dev232445.app387456;

import android.content.DialogInterface;

final class PodcastCancelListener implements DialogInterface.OnCancelListener
{
	final Podcast9264 podcast;
	
	PodcastCancelListener(Podcast9264 podcast)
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
			podcast.pendingTrackInfo = null;
			podcast.removeDialog(3);
		}
	}
}
