/*
 * Click handler that pauses playback on the held episode screen; the byte constructor argument
 * only selects the package-visible overload.
 */
package com.mivorio.dev232445.app387456;

import android.view.View;

final class PlayClickListener3 implements View.OnClickListener
{
	final Podcast9264_Episode episode;
	
	private PlayClickListener3(Podcast9264_Episode episode)
	{
		this.episode = episode;
	}
	
	PlayClickListener3(Podcast9264_Episode episode, byte marker)
	{
		this(episode);
	}
	
	@Override
	public final void onClick(View v)
	{
		episode.pausePlayback();
	}
}
