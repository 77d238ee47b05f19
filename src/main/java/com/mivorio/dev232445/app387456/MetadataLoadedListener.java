/*
 * Fills the track info fields from stream information and opens dialog 2, after removing dialog 3
 * and clearing the pending item. With null or empty info only the item title is used. Otherwise a
 * non-empty song title is appended after a blank line, and the stream field lists status,
 * listeners, peak, maximum and bitrate on separate lines.
 */
package com.mivorio.dev232445.app387456;

final class MetadataLoadedListener implements ShareTargetListener
{
	final Podcast9268 podcast;
	final AudioItem item;

	MetadataLoadedListener(Podcast9268 podcast, AudioItem item)
	{
		this.podcast = podcast;
		this.item = item;
	}

    @Override
    public void onShareTargetSelected(StreamInfo info)
    {
        podcast.removeDialog(3);
        Podcast9268.clearTrackInfoItem(podcast);
        if(info == null || info == StreamInfo.empty())
        {
            podcast.trackInfoTitle = item.getTitle();
            podcast.trackInfoShoutcast = "";
        }
        else
        {
	        String newline = System.getProperty("line.separator");
	        // For example, title Show and song Tune give Show, an empty line, then Tune.
	        if(info.getSongTitle().length() > 0) podcast.trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
	        else podcast.trackInfoTitle = item.getTitle();
	        // A status of 0 shows offline and any other value online.
	        podcast.trackInfoShoutcast =
	        	(info.getStatus() != 0 ? podcast.getString(R.string.metadata_status_online) : podcast.getString(R.string.metadata_status_offline))
	        		+ newline + podcast.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners())
	        		+ newline + podcast.getString(R.string.metadata_peak_listeners, info.getPeakListeners())
	        		+ newline + podcast.getString(R.string.metadata_max_listeners, info.getMaxListeners())
	        		+ newline + podcast.getString(R.string.metadata_bitrate, info.getBitrate());
        }
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        
        podcast.trackInfoDescription = item.getDescription();

        Podcast9268.resetTrackInfoScroll(podcast);
        
        podcast.showingTrackInfo = true;
        Podcast9268.clearTrackInfoLoader(podcast);
        podcast.showDialog(2);
    }
}
