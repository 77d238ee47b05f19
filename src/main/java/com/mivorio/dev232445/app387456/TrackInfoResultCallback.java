/*
 * Fills Podcast9262's track info from a loaded TrackInfo and opens dialog 2 after dismissing
 * dialog 3. Artist, album and year are blanked on a null result, stream text is cleared, scroll is
 * reset and trackInfoTask is released.
 */
package com.mivorio.dev232445.app387456;

final class TrackInfoResultCallback implements TrackInfoCallback {
	TrackInfoResultCallback(Podcast9262 podcast, AudioItem item) {
		super();
		this.podcast = podcast;
		this.item = item;
	}

	final Podcast9262 podcast;

	final AudioItem item;

	@Override
	public final void onTrackInfoLoaded(TrackInfo result) {
		this.podcast.removeDialog(3);
		this.podcast.pendingInfoItem = null;
		this.podcast.trackInfoTitle = this.item.getTitle();
		if(result != null) {
			this.podcast.trackInfoArtist = result.getArtist();
			this.podcast.trackInfoAlbum = result.getAlbum();
			this.podcast.trackInfoYear = result.getYear();
		}
		else {
			this.podcast.trackInfoArtist = "";
			this.podcast.trackInfoAlbum = "";
			this.podcast.trackInfoYear = "";
		}

		this.podcast.trackInfoShoutcast = "";
		this.podcast.trackInfoDescription = this.item.getDescription();
		this.podcast.trackInfoScrollY = 0;
		this.podcast.showingTrackInfo = true;
		this.podcast.trackInfoTask = null;
		this.podcast.showDialog(2);
	}
}
