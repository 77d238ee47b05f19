package com.mivorio.dev232445.app387456;

/**
 * Shows the info dialog with only title and description, without waiting for tag data.
 */
final class ShowTrackInfoRunnable implements Runnable {
	final Podcast9259 podcast;
	final AudioItem item;

	ShowTrackInfoRunnable(final Podcast9259 podcast, final AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	public final void run() {
		podcast.removeDialog(3);
		Podcast9259.clearTrackInfo(podcast);
		podcast.updateTrackInfoState();

		podcast.trackInfoTitle = item.getTitle();
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();

		Podcast9259.refreshTrackInfoFields(podcast);

		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
	}
}
