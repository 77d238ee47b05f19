/*
 * Handles loaded track info for an item. It removes dialog 3 and fills the track info fields from
 * the item and from the loaded artist, album and year. It then resets the scroll offset, clears
 * the task and shows dialog 2.
 */
package com.mivorio.dev232445.app387456;

final class ShowTrackInfoCallback implements TrackInfoCallback {
	final Podcast9259 podcast;
	final AudioItem item;

	ShowTrackInfoCallback(final Podcast9259 podcast, final AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void onTrackInfoLoaded(final TrackInfo trackInfo) {
		podcast.removeDialog(3);
		podcast.trackInfoItem = null;

		podcast.trackInfoTitle = item.getTitle();

		// A null result leaves artist, album and year blank.
		if (trackInfo != null) {
			podcast.trackInfoArtist = trackInfo.getArtist();
			podcast.trackInfoAlbum = trackInfo.getAlbum();
			podcast.trackInfoYear = trackInfo.getYear();
		} else {
			podcast.trackInfoArtist = "";
			podcast.trackInfoAlbum = "";
			podcast.trackInfoYear = "";
		}

		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();

		podcast.trackInfoScrollY = 0;

		podcast.showingTrackInfo = true;
		podcast.trackInfoTask = null;
		podcast.showDialog(2);	
	}
}
