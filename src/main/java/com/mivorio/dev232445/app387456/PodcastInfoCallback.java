package com.mivorio.dev232445.app387456;

/**
 * Shows dialog 2 with artist, album and year from the track info, or blanks them when no info came
 * back.
 */
final class PodcastInfoCallback implements TrackInfoCallback {
    Podcast9272 podcast;
    AudioItem item;

    PodcastInfoCallback(Podcast9272 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo info) {
        this.podcast.removeDialog(3);
        this.podcast.cancelUnableToGetInfoToast();
        this.podcast.trackInfoTitle = this.item.getTitle();
        if (info != null) {
            this.podcast.trackInfoArtist = info.getArtist();
            this.podcast.trackInfoAlbum = info.getAlbum();
            this.podcast.trackInfoYear = info.getYear();
        } else {
            this.podcast.trackInfoArtist = "";
            this.podcast.trackInfoAlbum = "";
            this.podcast.trackInfoYear = "";
        }

        // Per-track info never has stream metadata, so the stream block is always empty here.
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        this.podcast.prepareTrackInfoDialog();
        this.podcast.showingTrackInfo = true;
        this.podcast.setTimerState();
        this.podcast.showDialog(2);
    }
}
