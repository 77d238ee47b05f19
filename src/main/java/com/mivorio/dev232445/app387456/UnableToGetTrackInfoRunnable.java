/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.mivorio.dev232445.app387456;

import android.widget.Toast;

final class UnableToGetTrackInfoRunnable implements Runnable
{
	final Podcast9268 podcast;

	UnableToGetTrackInfoRunnable(Podcast9268 podcast)
	{
		this.podcast = podcast;
	}

	public void run()
	{
		podcast.removeDialog(3);
        Toast.makeText(podcast, com.mivorio.dev232445.app387456.R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
