/*
 * Click handler that pauses the episode's playback. The byte argument of the package constructor
 * is ignored, and that constructor only forwards to the private one.
 */
package com.mivorio.dev232445.app387456;

import android.view.View;

final class EpisodePlayClickListener3 implements View.OnClickListener
{
	final Podcast9270_Episode episode;

	private EpisodePlayClickListener3(Podcast9270_Episode episode)
	{
		this.episode = episode;
	}

	EpisodePlayClickListener3(Podcast9270_Episode episode, byte b)
	{
		this(episode);
	}

	@Override
	public final void onClick(View view)
	{
		// Pause playback as requested
		episode.pausePlayback();
	}
}
