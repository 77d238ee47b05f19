package com.mivorio.dev232445.app387456;

/**
 * Shows the track-info dialog with only the item's own title and description, for an asset whose
 * tags could not be read.
 */
final class ErrorRunnable implements Runnable {
	Podcast9274 podcast;
	AudioItem item;

	ErrorRunnable(Podcast9274 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void run() {
		this.podcast.removeDialog(3);
		this.podcast.trackInfoItem = null;
		this.podcast.trackInfoTask = null;
		this.podcast.trackInfoTitle = this.item.getTitle();
		this.podcast.trackInfoArtist = "";
		this.podcast.trackInfoAlbum = "";
		this.podcast.trackInfoYear = "";
		this.podcast.trackInfoShoutcast = "";
		this.podcast.trackInfoDescription = this.item.getDescription();
		this.podcast.trackInfoScrollY = 0;
		this.podcast.showingTrackInfo = true;
		this.podcast.showDialog(2);
	}
}
