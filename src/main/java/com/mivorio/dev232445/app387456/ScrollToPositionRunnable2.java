/*
 * When run, scrolls the given view to the saved vertical offset trackInfoScrollY, with x always 0.
 */
package com.mivorio.dev232445.app387456;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable
{
	final Podcast9268 podcast;
	final ScrollView view;

	ScrollToPositionRunnable2(Podcast9268 podcast, ScrollView view)
	{
		this.podcast = podcast;
		this.view = view;
	}

	public void run()
	{
        view.scrollTo(0, podcast.trackInfoScrollY);
	}
}
