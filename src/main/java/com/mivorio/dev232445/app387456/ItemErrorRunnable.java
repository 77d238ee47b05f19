package com.mivorio.dev232445.app387456;

/**
 * Fallback when track metadata cannot be read: shows the dialog with only title and description.
 */
final class ItemErrorRunnable implements Runnable {
	ItemErrorRunnable(Podcast9261 arg1, AudioItem arg2) {
		super();
		this.podcast = arg1;
		this.item = arg2;
	}

	final Podcast9261 podcast;

	final AudioItem item;

	@Override
	public final void run() {
		this.podcast.removeDialog(3);
		Podcast9261.access$4200(this.podcast);
		Podcast9261.access$4900(this.podcast);
		this.podcast.trackInfoTitle = this.item.getTitle();
		this.podcast.trackInfoArtist = "";
		this.podcast.trackInfoAlbum = "";
		this.podcast.trackInfoYear = "";
		this.podcast.trackInfoShoutcast = "";
		this.podcast.trackInfoDescription = this.item.getDescription();
		Podcast9261.access$4600(this.podcast);
		this.podcast.showingTrackInfo = true;
		this.podcast.showDialog(2);
	}
}
