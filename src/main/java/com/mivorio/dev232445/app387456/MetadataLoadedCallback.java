/*
 * Receives loaded track tags for an item, closes dialog 3 and fills the podcast screen's
 * track-info fields. It sets the item's title and description plus artist, album and year, then
 * shows dialog 2.
 */
package com.mivorio.dev232445.app387456;

final class MetadataLoadedCallback implements TrackInfoCallback {
    final AudioItem item;
    final Podcast9263 podcast;

    MetadataLoadedCallback(Podcast9263 podcast2, AudioItem audioItem) {
        this.item = audioItem;
        this.podcast = podcast2;
    }

    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        this.podcast.removeDialog(3);
        this.podcast.trackInfoItem = null;
        this.podcast.trackInfoTitle = this.item.getTitle();
        // A null result leaves the three tag fields as empty strings instead of null.
        if (trackInfo != null) {
            this.podcast.trackInfoArtist = trackInfo.getArtist();
            this.podcast.trackInfoAlbum = trackInfo.getAlbum();
            this.podcast.trackInfoYear = trackInfo.getYear();
        } else {
            this.podcast.trackInfoArtist = "";
            this.podcast.trackInfoAlbum = "";
            this.podcast.trackInfoYear = "";
        }
        // The stream text is always emptied, because this path has no stream data.
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        this.podcast.trackInfoScrollY = 0;
        this.podcast.showingTrackInfo = true;
        this.podcast.currentTask = null;
        this.podcast.showDialog(2);
    }
}
