package com.mivorio.dev232445.app387456;

import android.content.DialogInterface;

/**
 * The button press closes the dialog, so the flag is cleared the same as on cancel.
 */
final class DialogDismissListener implements android.content.DialogInterface.OnClickListener
{
	final Podcast9268 podcast;

	DialogDismissListener(Podcast9268 podcast)
	{
		this.podcast = podcast;
	}

    public void onClick(DialogInterface dialog, int which)
    {
        //This currently means the user has closed the dialog
        podcast.showingTrackInfo = false;
    }
}
