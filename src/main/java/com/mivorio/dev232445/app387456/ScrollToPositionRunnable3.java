/*
 * Restores the track-info scroll offset by scrolling the given ScrollView to the podcast's
 * trackInfoScrollY, with the horizontal offset held at 0.
 */
package com.mivorio.dev232445.app387456;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3 implements Runnable
{
	final Podcast9270 podcast;
	final ScrollView	 scrollView;

	ScrollToPositionRunnable3(Podcast9270 podcast, ScrollView scrollView)
	{
		this.podcast = podcast;
		this.scrollView = scrollView;
	}

	@Override
	public final void run()
	{
		// Scroll to the vertical position provided
		scrollView.scrollTo(0, podcast.trackInfoScrollY);
	}
}
