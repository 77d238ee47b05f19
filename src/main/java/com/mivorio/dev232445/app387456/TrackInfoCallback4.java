/*
 * Receives loaded track info for one item and shows it in the track-info dialog. It dismisses the
 * progress dialog, fills the podcast's track-info fields, resets the scroll and marks the dialog
 * as showing.
 */
package com.mivorio.dev232445.app387456;

final class TrackInfoCallback4 implements TrackInfoCallback
{
	final Podcast9270 podcast;
	final AudioItem item;

	TrackInfoCallback4(Podcast9270 podcast, AudioItem item)
	{
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void onTrackInfoLoaded(TrackInfo info)
	{
		// Dismiss progress alert
		podcast.removeDialog(3);

		podcast.trackInfoItem = null;

		// Set content
		podcast.trackInfoTitle = item.getTitle();
		// A null info leaves artist, album and year as empty strings rather than null.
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

		podcast.trackInfoScrollY = 0;

		// Show dialog
		podcast.showingTrackInfo = true;
		podcast.infoTask = null;
		podcast.showDialog(2);
	}
}
