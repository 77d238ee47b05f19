/*
 * Removes dialog 3 from the playlist screen and shows a long toast saying the track info could not
 * be fetched.
 */
package com.mivorio.dev232445.app387456;

import android.widget.Toast;

final class ErrorToastRunnable implements Runnable
{
	final Podcast9265 podcast;
	
	ErrorToastRunnable(Podcast9265 podcast)
	{
		this.podcast = podcast;
	}
	
	@Override
	public final void run()
	{
		podcast.removeDialog(3);
		Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
