/*
 * Receives loaded track tags, fills the list screen's track-info fields and opens dialog 2 after
 * removing dialog 3. The title and description always come from the item itself.
 */
package com.mivorio.dev232445.app387456;

final class TrackInfoCallback3 implements TrackInfoCallback {
    final Podcast9269 podcast;
    final AudioItem item;

    TrackInfoCallback3(Podcast9269 podcastParent, AudioItem trackItem) {
        podcast = podcastParent;
        item = trackItem;
    }

    @Override
    public void onTrackInfoLoaded(TrackInfo info) {
        podcast.removeDialog(3);
        podcast.trackInfoItem = null;

        // Update all the displayed track info
        podcast.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year empty rather than null; the stream text is
        // always blank here.
        if (info != null) {
            podcast.trackInfoArtist = info.getArtist();
            podcast.trackInfoAlbum = info.getAlbum();
            podcast.trackInfoYear = info.getYear();
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();

        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.trackInfoTask = null;
        podcast.showDialog(2);
    }
}
