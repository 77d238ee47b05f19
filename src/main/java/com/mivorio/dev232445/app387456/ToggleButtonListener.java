package com.mivorio.dev232445.app387456;

import android.view.View;

/**
 * Click handler that plays the episode in its current playbackMode.
 */
final class ToggleButtonListener implements View.OnClickListener
{
	final Podcast9269_Episode episode;

	private ToggleButtonListener(Podcast9269_Episode episode)
	{
		this.episode = episode;
	}

	/**
	 * The byte argument is ignored and only forwards to the private constructor.
	 */
	ToggleButtonListener(Podcast9269_Episode episode, byte b)
	{
		this(episode);
	}

	@Override
	public final void onClick(View view)
	{
		episode.playTrack(episode.playbackMode);
	}
}
