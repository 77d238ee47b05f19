package com.mivorio.dev232445.app387456;

/**
 * Shows dialog 2 with only the item's title and description, all other fields blank.
 */
final class ItemRunnable implements Runnable {
    Podcast9272 podcast;
    AudioItem item;

    ItemRunnable(Podcast9272 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        this.podcast.trackInfoItem = null;
        // The task is cleared before the fields are filled, unlike in the info callbacks,
        // where it comes after.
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
