/*
 * Removes dialog 3 and clears the pending task and item. It then shows dialog 2 with only the
 * item's title and description, leaving the other track info fields blank.
 */
package com.mivorio.dev232445.app387456;

final class ShowTrackInfoRunnable implements Runnable {
	final Podcast9259 podcast;
	final AudioItem item;

	ShowTrackInfoRunnable(final Podcast9259 podcast, final AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	public final void run() {
		podcast.removeDialog(3);
		podcast.trackInfoItem = null;
		podcast.trackInfoTask = null;

		podcast.trackInfoTitle = item.getTitle();
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();

		podcast.trackInfoScrollY = 0;

		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
	}
}
