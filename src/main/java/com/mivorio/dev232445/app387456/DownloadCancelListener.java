/*
 * When the dialog is cancelled, cancels the running track info loader with interruption, clears
 * the loader and item, and removes dialog 3. With no loader, nothing happens.
 */
package com.mivorio.dev232445.app387456;

import android.content.DialogInterface;

final class DownloadCancelListener implements DialogInterface.OnCancelListener
{
	final Podcast9268 podcast;

	DownloadCancelListener(Podcast9268 podcast)
	{
		this.podcast = podcast;
	}

	public void onCancel(DialogInterface dialog)
	{
        if(podcast.trackInfoLoader != null)
        {
        	podcast.trackInfoLoader.cancel(true);
            Podcast9268.clearTrackInfoLoader(podcast);
        	Podcast9268.clearTrackInfoItem(podcast);
            podcast.removeDialog(3);
        }
	}
}
