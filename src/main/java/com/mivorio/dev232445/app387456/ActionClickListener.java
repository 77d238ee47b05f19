/*
 * Click handler that starts playback on the held episode screen, passing that screen's own
 * playerMode to playTrack.
 */
package com.mivorio.dev232445.app387456;

import android.view.View;

final class ActionClickListener implements View.OnClickListener
{
	final Podcast9264_Episode episode;
	
	private ActionClickListener(Podcast9264_Episode episode)
	{
		this.episode = episode;
	}
	
	/**
	 * The byte argument only selects this package-visible overload; the private constructor stores
	 * the episode.
	 */
	ActionClickListener(Podcast9264_Episode episode, byte marker)
	{
		this(episode);
	}
	
	@Override
	public final void onClick(View v)
	{
		episode.playTrack(episode.playerMode);
	}
}
