package com.mivorio.dev232445.app387456;

/**
 * Fills the track-info fields from the loaded tags, or blanks the tag fields when none came back,
 * and swaps the progress dialog for the track-info dialog.
 */
final class Podcast9274TrackInfoCallback implements TrackInfoCallback {
	Podcast9274 podcast;
	AudioItem item;

	Podcast9274TrackInfoCallback(Podcast9274 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void onTrackInfoLoaded(TrackInfo info) {
		this.podcast.removeDialog(3);
		this.podcast.trackInfoItem = null;
		this.podcast.trackInfoTitle = this.item.getTitle();
		this.podcast.trackInfoArtist = info != null ? info.getArtist() : "";
		this.podcast.trackInfoAlbum = info != null ? info.getAlbum() : "";
		this.podcast.trackInfoYear = info != null ? info.getYear() : "";
		this.podcast.trackInfoShoutcast = "";
		this.podcast.trackInfoDescription = this.item.getDescription();
		this.podcast.trackInfoScrollY = 0;
		this.podcast.showingTrackInfo = true;
		this.podcast.trackInfoTask = null;
		this.podcast.showDialog(2);
	}
}
