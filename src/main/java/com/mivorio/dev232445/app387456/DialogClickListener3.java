/*
 * On any button click in the dialog it is attached to, clears the playlist screen's
 * showingTrackInfo flag.
 */
package com.mivorio.dev232445.app387456;

import android.content.DialogInterface;

final class DialogClickListener3 implements DialogInterface.OnClickListener
{
	final Podcast9265 podcast;
	
	DialogClickListener3(Podcast9265 podcast)
	{
		this.podcast = podcast;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		podcast.showingTrackInfo = false;
	}
}
