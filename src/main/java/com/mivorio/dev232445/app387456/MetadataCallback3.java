/*
 * Receives loaded track metadata for a playlist item, fills the playlist screen's track info
 * fields, removes dialog 3 and opens dialog 2.
 */
package com.mivorio.dev232445.app387456;

final class MetadataCallback3 implements TrackInfoCallback
{
	final Podcast9265 podcast;
	final AudioItem item;
	
	MetadataCallback3(Podcast9265 podcast, AudioItem item)
	{
		this.podcast = podcast;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfoLoaded(TrackInfo info)
	{
		podcast.removeDialog(3);
		podcast.trackInfoItem = null;
		podcast.trackInfoTitle = item.getTitle();
		
		// A null result still opens the dialog; artist, album and year are then empty strings.
		if (info != null)
		{
			podcast.trackInfoArtist = info.getArtist();
			podcast.trackInfoAlbum = info.getAlbum();
			podcast.trackInfoYear = info.getYear();
		}
		else
		{
			podcast.trackInfoArtist = "";
			podcast.trackInfoAlbum = "";
			podcast.trackInfoYear = "";
		}
		
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		
		// Reset so the newly opened dialog starts at the top.
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.trackInfoTask = null;
		podcast.showDialog(2);
	}
}
