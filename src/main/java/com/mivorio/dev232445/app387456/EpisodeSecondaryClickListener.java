package com.mivorio.dev232445.app387456;

import android.view.View;

/**
 * Play button handler; plays the shown track in the screen's play mode.
 */
final class EpisodeSecondaryClickListener implements View.OnClickListener
{
	final Podcast9267_Episode episode;

	private EpisodeSecondaryClickListener(Podcast9267_Episode playActivity)
	{
		this.episode = playActivity;
	}

	/**
	 * The byte argument only selects this constructor and is ignored.
	 */
	EpisodeSecondaryClickListener(Podcast9267_Episode playActivity, byte unused)
	{
		this(playActivity);
	}

	public void onClick(View v)
	{
		episode.startPlayback(episode.playbackMode);
	}
}
