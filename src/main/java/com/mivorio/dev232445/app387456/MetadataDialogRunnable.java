package com.mivorio.dev232445.app387456;

/**
 * Fallback that shows the info dialog with only the item's title and description.
 */
final class MetadataDialogRunnable implements Runnable
{
	final Podcast9268 podcast;
	final AudioItem item;

	MetadataDialogRunnable(Podcast9268 podcast, AudioItem item)
	{
		this.podcast = podcast;
		this.item = item;
	}

	/**
	 * Every tag field is blanked so nothing from an earlier track stays visible.
	 */
	public void run()
	{
		podcast.removeDialog(3);
        podcast.clearTrackInfoLoader();
        podcast.updateMetaDataDialog();
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";		              

        podcast.trackInfoDescription = item.getDescription();
        
        podcast.updateChannelInfo();
        
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
	}

}
