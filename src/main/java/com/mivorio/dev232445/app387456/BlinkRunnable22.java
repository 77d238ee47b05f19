/*
 * Makes the playlist screen's current-time view blink: each run shows or hides it according to
 * playingPlaylist and then flips that flag. Nothing happens while the view is null.
 */
package com.mivorio.dev232445.app387456;

import android.view.View;

final class BlinkRunnable22 implements Runnable
{
	final Podcast9265 podcast;
	
	BlinkRunnable22(Podcast9265 podcast)
	{
		this.podcast = podcast;
	}
	
	@Override
	public final void run()
	{
		if (podcast.timeCurrentView != null)
		{
			if (podcast.playingPlaylist)
			{
				podcast.timeCurrentView.setVisibility(View.VISIBLE);
			}
			else
			{
				podcast.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			podcast.playingPlaylist = !podcast.playingPlaylist;
		}
	}
}
