/*
 * Makes the episode's current-time text blink: each run shows or hides it according to the started
 * flag and then flips that flag. Nothing happens while the text view is null.
 */
package com.mivorio.dev232445.app387456;

import android.view.View;

final class BlinkRunnable2 implements Runnable
{
	final Podcast9264_Episode episode;
	
	BlinkRunnable2(Podcast9264_Episode episode)
	{
		this.episode = episode;
	}
	
	@Override
	public final void run()
	{
		if (episode.currentTimeText != null)
		{
			if (episode.started)
			{
				episode.currentTimeText.setVisibility(View.VISIBLE);
			}
			else
			{
				episode.currentTimeText.setVisibility(View.INVISIBLE);
			}
			episode.started = !episode.started;
		}
	}
}
