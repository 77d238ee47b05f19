/*
 * Scrolls the given scroll view to the playlist screen's stored trackInfoScrollY, with x fixed at
 * zero.
 */
package com.mivorio.dev232445.app387456;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable
{
	final Podcast9265 podcast;
	final ScrollView scrollView;
	
	ScrollRunnable2(Podcast9265 podcast, ScrollView scrollView)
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
