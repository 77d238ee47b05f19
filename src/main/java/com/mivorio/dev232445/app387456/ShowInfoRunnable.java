/*
 * Opens the playlist screen's track info dialog with only the item's title and description. It
 * clears the task, the pending item and the other metadata fields, resets the scroll to the top
 * and removes dialog 3 first.
 */
package com.mivorio.dev232445.app387456;

final class ShowInfoRunnable implements Runnable
{
	final Podcast9265 podcast;
	final AudioItem item;
	
	ShowInfoRunnable(Podcast9265 podcast, AudioItem item)
	{
		this.podcast = podcast;
		this.item = item;
	}
	
	@Override
	public final void run()
	{
		podcast.removeDialog(3);
		podcast.trackInfoItem = null;
		podcast.trackInfoTask = null;
		
		podcast.trackInfoTitle = item.getTitle();
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
	}
}
