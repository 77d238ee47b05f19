/*
 * Each run toggles the podcast's current-time view between visible and invisible to make it blink,
 * and skips while the view is null.
 */
package com.mivorio.dev232445.app387456;

import android.view.View;

final class BlinkIndicator implements Runnable
{
	final Podcast9270 podcast;

	BlinkIndicator(Podcast9270 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	public final void run()
	{
		if (podcast.currentTimeView != null)
		{
			if (podcast.loadingPending)
				podcast.currentTimeView.setVisibility(View.VISIBLE);
			else
				podcast.currentTimeView.setVisibility(View.INVISIBLE);
			
			// Inverting the shared phase makes the next run choose the opposite visibility.
			podcast.loadingPending = !podcast.loadingPending;
		}
	}
}
