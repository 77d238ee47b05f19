/*
 * On cancel of the dialog it is attached to, clears the playlist screen's showingTrackInfo flag.
 */
package com.mivorio.dev232445.app387456;

import android.content.DialogInterface;

final class DialogCancelListener3 implements DialogInterface.OnCancelListener
{
	final Podcast9265 podcast;
	
	DialogCancelListener3(Podcast9265 podcast)
	{
		this.podcast = podcast;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		podcast.showingTrackInfo = false;
	}
}
