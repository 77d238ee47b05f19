package com.mivorio.dev232445.app387456;

/**
 * Shows track info built only from the item itself. It dismisses dialog 3, clears the pending item
 * and load task, blanks artist, album, year and stream text, keeps the title and description, and
 * opens dialog 2.
 */
final class ItemErrorRunnable implements Runnable {
	ItemErrorRunnable(Podcast9261 podcast, AudioItem item) {
		super();
		this.podcast = podcast;
		this.item = item;
	}

	final Podcast9261 podcast;

	final AudioItem item;

	@Override
	public final void run() {
		this.podcast.removeDialog(3);
		this.podcast.pendingInfoItem = null;
		this.podcast.trackLoadTask = null;
		this.podcast.trackInfoTitle = this.item.getTitle();
		this.podcast.trackInfoArtist = "";
		this.podcast.trackInfoAlbum = "";
		this.podcast.trackInfoYear = "";
		this.podcast.trackInfoShoutcast = "";
		this.podcast.trackInfoDescription = this.item.getDescription();
		// ScrollToEndTask scrolls to this value, so zero opens the text at the top.
		this.podcast.trackInfoScrollY = 0;
		this.podcast.showingTrackInfo = true;
		this.podcast.showDialog(2);
	}
}
