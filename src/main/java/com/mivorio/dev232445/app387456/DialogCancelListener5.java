/*
 * Clears the podcast's showingTrackInfo flag when its dialog is cancelled, the same reset
 * DialogOkListener makes on a click.
 */
package com.mivorio.dev232445.app387456;

import android.content.DialogInterface;

final class DialogCancelListener5 implements DialogInterface.OnCancelListener
{
	final Podcast9270 podcast;

	DialogCancelListener5(Podcast9270 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		podcast.showingTrackInfo = false;
	}
}
