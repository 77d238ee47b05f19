/*
 * Clears the podcast's showingTrackInfo flag on a click of any of its dialog's buttons, whatever
 * 'which' holds.
 */
package com.mivorio.dev232445.app387456;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener
{
	final Podcast9270 podcast;

	DialogOkListener(Podcast9270 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		podcast.showingTrackInfo = false;
	}
}
