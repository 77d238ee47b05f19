package com.mivorio.dev232445.app387456;

/**
 * Runnable for displaying the track info dialog.
 *
 */
final class PodcastShowTrackInfoRunnable implements Runnable {

    /**
     * The title and description come only from the item. The view is refreshed before the fields
     * are assigned, and dialog 2 is shown last.
     */
    final Podcast9267 podcast;
    final AudioItem item;

    /**
     * Creates a new runnable.
     *
     * @param podcast The parent activity.
     * @param item    The audio item to show info on.
     */
    PodcastShowTrackInfoRunnable(Podcast9267 podcast, AudioItem item) {
        // Store the parent reference.
        this.podcast = podcast;

        // Store the item.
        this.item = item;
    }

    /**
     * Formats the track info view and shows it.
     */
    public void run() {
        // clear the task info dialog
        podcast.removeDialog(3);

        // Drop the pending item
        podcast.trackInfoItem = null;

        // Drop the finished task
        podcast.trackInfoTask = null;

        // Set the title
        podcast.trackInfoTitle = item.getTitle();

        // Clear the artist, album, and year
        podcast.trackInfoArtist = "";
        // No metadata is available on this path, so all metadata fields are blank.
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";

        // Clear the stream status
        podcast.trackInfoShoutcast = "";

        // Set the description
        podcast.trackInfoDescription = item.getDescription();

        // Show the dialog from its top
        podcast.trackInfoScrollY = 0;

        // Set flag
        podcast.showingTrackInfo = true;

        // Show the appropriate dialog
        podcast.showDialog(2);
    }
}
