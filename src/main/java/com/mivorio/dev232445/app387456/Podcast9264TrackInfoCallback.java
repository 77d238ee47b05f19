/*
 * Runs once a track's tags are loaded: closes the loading dialog, copies title and description
 * from the item and artist, album and year from the tags into the screen's track-info fields,
 * clears the pending request and task, and opens the info dialog.
 */
package com.mivorio.dev232445.app387456;

/**
 * Fills the track info from the track's tags and replaces the progress dialog 3 with the
 * track-info dialog 2.
 */
final class Podcast9264TrackInfoCallback implements TrackInfoCallback {
	final Podcast9264 podcast;
	final AudioItem item;

	Podcast9264TrackInfoCallback(Podcast9264 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	public final void onTrackInfoLoaded(TrackInfo info) {
		this.podcast.removeDialog(3);
		this.podcast.pendingTrackInfo = null;
		this.podcast.trackInfoTitle = this.item.getTitle();
		this.podcast.trackInfoArtist = info.getArtist();
		this.podcast.trackInfoAlbum = info.getAlbum();
		this.podcast.trackInfoYear = info.getYear();
		this.podcast.trackInfoShoutcast = "";
		this.podcast.trackInfoDescription = this.item.getDescription();
		// Reset so a new info dialog opens unscrolled.
		this.podcast.trackInfoScrollY = 0;
		this.podcast.showingTrackInfo = true;
		this.podcast.trackInfoTask = null;
		this.podcast.showDialog(2);
	}
}
