package com.mivorio.dev232445.app387456;

/**
 * Posted when a track's file cannot be opened: shows the track-info dialog 2 with the title and
 * description alone.
 */
final class MetadataErrorRunnable implements Runnable {
	final Podcast9264 podcast;
	final AudioItem item;

	MetadataErrorRunnable(Podcast9264 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	public final void run() {
		this.podcast.removeDialog(3);
		this.podcast.pendingTrackInfo = null;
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
