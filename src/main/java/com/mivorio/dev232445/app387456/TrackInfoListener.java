package com.mivorio.dev232445.app387456;

/**
 * Receives the tags of a Podcast9266 track and shows them in the track-info dialog, with the
 * item's own title and description. Without tags the artist, album and year stay blank.
 */
final class TrackInfoListener implements TrackInfoCallback {
    final Podcast9266 podcast;
    final AudioItem item;

    TrackInfoListener(Podcast9266 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void onTrackInfoLoaded(TrackInfo info) {
        podcast.removeDialog(3);
        podcast.trackInfoItem = null;
        podcast.trackTitle = item.getTitle();
        podcast.trackArtist = info != null ? info.getArtist() : "";
        podcast.trackAlbum = info != null ? info.getAlbum() : "";
        podcast.trackYear = info != null ? info.getYear() : "";
        podcast.trackShoutcast = "";
        podcast.trackDescription = item.getDescription();
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.trackInfoTask = null;
        podcast.showDialog(2);
    }
}
