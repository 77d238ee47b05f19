/*
 * Switches the episode screen's current time view between shown and hidden on each run, using the
 * shared cacheAttached field as the phase.
 */
package com.mivorio.dev232445.app387456;

import android.view.View;

final class EpisodeBlinkRunnable2 implements Runnable
{
	final Podcast9267_Episode episode;

	EpisodeBlinkRunnable2(Podcast9267_Episode playActivity)
	{
		this.episode = playActivity;
	}

	/**
	 * Toggle the visibility of the current time view so it blinks
	 */
	public void run()
	{
        if(episode.currentTimeText != null)
        {
       		if(episode.cacheAttached) episode.currentTimeText.setVisibility(View.VISIBLE);
       		else episode.currentTimeText.setVisibility(View.INVISIBLE);
       		// The flag flips after each call, so a run that shows the view leads the next run to
       		// hide it.
       		episode.cacheAttached = !episode.cacheAttached;
        }
	}
}
