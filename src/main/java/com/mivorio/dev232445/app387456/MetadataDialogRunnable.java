/*
 * Shows the track info dialog from the item alone. It removes dialog 3, clears the pending item
 * and loader, and blanks the artist, album, year and stream fields. Then it resets the scroll,
 * sets showingTrackInfo and opens dialog 2.
 */
package com.mivorio.dev232445.app387456;

final class MetadataDialogRunnable implements Runnable
{
	final Podcast9268 podcast;
	final AudioItem item;

	MetadataDialogRunnable(Podcast9268 podcast, AudioItem item)
	{
		this.podcast = podcast;
		this.item = item;
	}

	public void run()
	{
		podcast.removeDialog(3);
        Podcast9268.clearTrackInfoItem(podcast);
        Podcast9268.clearTrackInfoLoader(podcast);
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";		              

        podcast.trackInfoDescription = item.getDescription();
        
        Podcast9268.resetTrackInfoScroll(podcast);
        
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
	}

}
