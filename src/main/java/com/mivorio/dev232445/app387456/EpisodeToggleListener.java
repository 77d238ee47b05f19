package com.mivorio.dev232445.app387456;

import android.view.View;

/**
 * Click handler that plays the episode in its current playMode.
 */
final class EpisodeToggleListener implements View.OnClickListener
{
	final Podcast9270_Episode episode;

	private EpisodeToggleListener(Podcast9270_Episode episode)
	{
		this.episode = episode;
	}

	/**
	 * The byte argument is ignored and only forwards to the private constructor.
	 */
	EpisodeToggleListener(Podcast9270_Episode episode, byte b)
	{
		this(episode);
	}

	@Override
	public final void onClick(View view)
	{
		episode.startPlayback(episode.playMode);
	}
}
