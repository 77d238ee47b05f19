package com.mivorio.dev232445.app387456;

final class PodcastTrackMetadataListener implements TrackInfoCallback {

    final Podcast9267 podcast;
    final AudioItem item;

    PodcastTrackMetadataListener(Podcast9267 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    /**
     * The title and description always come from the item, and a null info leaves artist, album
     * and year blank. Dialog 3 is removed before dialog 2 is shown, and showingTrackInfo is set
     * first.
     */
    @Override
    public void onTrackInfoLoaded(TrackInfo info) {

        // clear the task info dialog
        podcast.removeDialog(3);

        // Drop the pending item
        podcast.trackInfoItem = null;

        // Set the title
        podcast.trackInfoTitle = item.getTitle();

        // Check for no info
        if (info != null) {
            // Set the artist, album, and year
            podcast.trackInfoArtist = info.getArtist();
            podcast.trackInfoAlbum = info.getAlbum();
            podcast.trackInfoYear = info.getYear();
        } else {
            // Clear the artist, album, and year
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }

        // Clear the stream status
        podcast.trackInfoShoutcast = "";

        // Set the description
        podcast.trackInfoDescription = item.getDescription();

        // Show the dialog from its top
        podcast.trackInfoScrollY = 0;

        // Set flag
        podcast.showingTrackInfo = true;

        // Drop the finished task
        podcast.trackInfoTask = null;

        // Show the appropriate dialog
        podcast.showDialog(2);

    }

}
