/*
 * Shows the track-info dialog for an item without fetched metadata. It dismisses the progress
 * dialog, clears the pending item and task, and takes the title and description from the item. It
 * blanks the other fields and resets the scroll to the top.
 */
package com.mivorio.dev232445.app387456;

final class ResetMetadataRunnable implements Runnable
{
	final Podcast9270 podcast;
	final AudioItem item;

	ResetMetadataRunnable(Podcast9270 podcast, AudioItem item)
	{
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void run()
	{
		// Dismiss progress alert
		podcast.removeDialog(3);

		podcast.trackInfoItem = null;

		// Set content
		podcast.infoTask = null;
		podcast.trackInfoTitle = item.getTitle();
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();

		podcast.trackInfoScrollY = 0;

		// Show dialog
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
	}
}
