/*
 * Blinks the playlist screen's current time view. It shows the view when ignoreUpdates is true and
 * hides it otherwise, then flips that shared flag for the next run.
 */
package com.mivorio.dev232445.app387456;

import android.view.View;

final class PlaylistBlinkRunnable implements Runnable
{
	final Podcast9268 podcast;

	PlaylistBlinkRunnable(Podcast9268 podcast)
	{
		this.podcast = podcast;
	}

	public void run()
	{
        if(podcast.timeCurrentView != null)
        {
       		if(podcast.ignoreUpdates) podcast.timeCurrentView.setVisibility(View.VISIBLE);
       		else podcast.timeCurrentView.setVisibility(View.INVISIBLE);
       		podcast.ignoreUpdates = !podcast.ignoreUpdates;
        }
	}
}
