/*
 * Handles a failed track-info lookup: it dismisses the progress dialog and shows a long toast
 * saying the track info could not be fetched.
 */
package com.mivorio.dev232445.app387456;

import android.widget.Toast;

final class UnableToGetTrackInfoRunnable2 implements Runnable
{
	final Podcast9270 podcast;

	UnableToGetTrackInfoRunnable2(Podcast9270 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	public final void run()
	{
		// Notify user
		podcast.removeDialog(3);
		Toast.makeText(podcast, com.mivorio.dev232445.app387456.R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
