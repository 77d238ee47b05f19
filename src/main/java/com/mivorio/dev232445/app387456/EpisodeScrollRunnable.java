/*
 * Scrolls the given scroll view to the podcast screen's stored trackInfoScrollY, with x fixed at
 * zero.
 */
package com.mivorio.dev232445.app387456;

import android.widget.ScrollView;

final class EpisodeScrollRunnable implements Runnable
{
	final Podcast9264 podcast;
	final ScrollView scrollView;
	
	EpisodeScrollRunnable(Podcast9264 podcast, ScrollView scrollView)
	{
		this.podcast = podcast;
		this.scrollView = scrollView;
	}
	
	@Override
	public final void run()
	{
		scrollView.scrollTo(0, podcast.trackInfoScrollY);
	}
}
