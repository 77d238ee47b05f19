/*
 * Shows the track-info dialog using only the item's title and description. It blanks artist,
 * album, year and stream text, after removing dialog 3 and clearing the pending task and item.
 */
package com.mivorio.dev232445.app387456;

/**
 * Task used to show the track info dialog without decoded metadata.
 */
final class ResetDisplayTask implements Runnable {
    final Podcast9269 podcast;
    final AudioItem item;

    ResetDisplayTask(Podcast9269 podcastParent, AudioItem trackItem) {
        podcast = podcastParent;
        item = trackItem;
    }

    @Override
    public void run() {
        podcast.removeDialog(3);
        podcast.trackInfoItem = null;
        podcast.trackInfoTask = null;

        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();

        // The scroll position resets to the top before dialog 2 opens.
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
    }
}
