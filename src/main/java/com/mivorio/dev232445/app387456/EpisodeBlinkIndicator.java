package com.mivorio.dev232445.app387456;

import android.view.View;

/**
 * Toggles the episode time text each run to make it blink, using cacheReady as the phase.
 */
final class EpisodeBlinkIndicator implements Runnable
{
	final Podcast9270_Episode episode;

	EpisodeBlinkIndicator(Podcast9270_Episode episode)
	{
		this.episode = episode;
	}

	@Override
	public final void run()
	{
		if (episode.currentTimeText != null)
		{
			if (episode.cacheReady)
				episode.currentTimeText.setVisibility(View.VISIBLE);
			else
				episode.currentTimeText.setVisibility(View.INVISIBLE);
			
			// Flips the phase for the next run.
			episode.cacheReady = !episode.cacheReady;
		}
	}
}
