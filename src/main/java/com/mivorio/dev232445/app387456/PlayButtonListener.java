/*
 * Click handler that pauses the Podcast9269_Episode's playback. The byte constructor argument is
 * ignored and only forwards to the private constructor.
 */
package com.mivorio.dev232445.app387456;

import android.view.View;

final class PlayButtonListener implements View.OnClickListener
{
	final Podcast9269_Episode episode;

	private PlayButtonListener(Podcast9269_Episode episode)
	{
		this.episode = episode;
	}

	PlayButtonListener(Podcast9269_Episode episode, byte b)
	{
		this(episode);
	}

	@Override
	public final void onClick(View v)
	{
		episode.pausePlayback();
	}
}
