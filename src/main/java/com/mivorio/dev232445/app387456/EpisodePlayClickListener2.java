/*
 * Click handler that pauses the episode screen's playback. The byte parameter of the package
 * constructor is ignored and only forwards to the private one.
 */
package com.mivorio.dev232445.app387456;

import android.view.View;

final class EpisodePlayClickListener2 implements View.OnClickListener
{
	final Podcast9267_Episode episode;

	private EpisodePlayClickListener2(Podcast9267_Episode playActivity)
	{
		this.episode = playActivity;
	}

	EpisodePlayClickListener2(Podcast9267_Episode playActivity, byte unused)
	{
		this(playActivity);
	}

	public void onClick(View v)
	{
		episode.pausePlayback();
	}
}
