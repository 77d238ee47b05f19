/*
 * Shows the track-info dialog for an item with only its title and description, after closing
 * dialog 3 and clearing the current task and pending item.
 */
package com.mivorio.dev232445.app387456;

final class TrackInfoLoader2 implements Runnable {
    final AudioItem item;
    final Podcast9263 podcast;

    TrackInfoLoader2(Podcast9263 podcast2, AudioItem audioItem) {
        this.item = audioItem;
        this.podcast = podcast2;
    }

    public final void run() {
        this.podcast.removeDialog(3);
        this.podcast.trackInfoItem = null;
        this.podcast.currentTask = null;
        this.podcast.trackInfoTitle = this.item.getTitle();
        // Artist, album, year and stream text are emptied, so no values from an earlier item
        // remain.
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        this.podcast.trackInfoScrollY = 0;
        // The showing flag is set before showDialog(2); the dialog's click and cancel listeners
        // clear it again.
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(2);
    }
}
