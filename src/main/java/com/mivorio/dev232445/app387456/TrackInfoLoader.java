/*
 * Shows the track-info dialog for an item with only its title and description, after closing
 * dialog 3 and clearing the pending lookup state.
 */
package com.mivorio.dev232445.app387456;

final class TrackInfoLoader implements Runnable {
    final AudioItem item;
    final Podcast9262 podcast;

    TrackInfoLoader(Podcast9262 podcast2, AudioItem audioItem) {
        this.item = audioItem;
        this.podcast = podcast2;
    }

    public final void run() {
        this.podcast.removeDialog(3);
        this.podcast.pendingInfoItem = null;
        this.podcast.trackInfoTask = null;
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
