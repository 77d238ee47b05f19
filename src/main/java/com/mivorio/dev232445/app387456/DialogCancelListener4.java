package com.mivorio.dev232445.app387456;

import android.content.DialogInterface;

/**
 * Cancelling the info dialog clears the flag so the dialog is not shown again.
 */
final class DialogCancelListener4 implements DialogInterface.OnCancelListener
{
	final Podcast9268 podcast;

	DialogCancelListener4(Podcast9268 podcast)
	{
		this.podcast = podcast;
	}

    public void onCancel(DialogInterface dialog)
    {
        //the track info dialog is no longer shown
        podcast.showingTrackInfo = false;
    }
}
