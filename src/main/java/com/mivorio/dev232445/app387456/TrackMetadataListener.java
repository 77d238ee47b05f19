/*
 * Fills the track info fields from loaded tag data and opens dialog 2 after removing dialog 3.
 * Title and description come from the item. Artist, album and year come from the info, or become
 * empty when it is null. The stream field is always blanked.
 */
package com.mivorio.dev232445.app387456;

final class TrackMetadataListener implements TrackInfoCallback
{
	final Podcast9268 podcast;
	final AudioItem item;

	TrackMetadataListener(Podcast9268 podcast, AudioItem item)
	{
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public void onTrackInfoLoaded(TrackInfo info)
	{
        podcast.removeDialog(3);
        Podcast9268.clearTrackInfoItem(podcast);
        podcast.trackInfoTitle = item.getTitle();
        if(info != null)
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
        
        Podcast9268.resetTrackInfoScroll(podcast);
        
        podcast.showingTrackInfo = true;
        Podcast9268.clearTrackInfoLoader(podcast);
        podcast.showDialog(2);
	}
}
