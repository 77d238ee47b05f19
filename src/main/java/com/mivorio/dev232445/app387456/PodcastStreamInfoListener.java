package com.mivorio.dev232445.app387456;

final class PodcastStreamInfoListener implements ShareTargetListener {

    final Podcast9267 podcast;
    final AudioItem item;

    PodcastStreamInfoListener(Podcast9267 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    /**
     * Closes progress dialog 3 before showing info dialog 2. StreamInfo.empty() is compared by
     * reference. A nonzero status code shows as online. For example, title "News" with song title
     * "Live" becomes "News", two line separators, then "Live".
     */
    @Override
    public void onShareTargetSelected(StreamInfo streamInfo) {

        // clear the task info dialog
        podcast.removeDialog(3);

        // Drop the pending item
        podcast.trackInfoItem = null;

        // Check for no info
        if ((streamInfo != null) &&
                (streamInfo != StreamInfo.empty())) {
            // Append the new line
            String line = System.getProperty("line.separator");

            // Check for a song title
            if (streamInfo.getSongTitle().length() > 0) {
                // Set the title
                podcast.trackInfoTitle = item.getTitle() + line + line + streamInfo.getSongTitle();
            }
            else {
                // Set the title
                podcast.trackInfoTitle = item.getTitle();
            }

            // Set the stream status info
            podcast.trackInfoShoutcast = (
                    (streamInfo.getStatus() != 0) ? podcast.getString(R.string.metadata_status_online) : podcast.getString(R.string.metadata_status_offline)) +
                    line +
                    podcast.getString(R.string.metadata_current_listeners, streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()) +
                    line +
                    podcast.getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners()) +
                    line +
                    podcast.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners()) +
                    line +
                    podcast.getString(R.string.metadata_bitrate, streamInfo.getBitrate());
        }
        else {
            // Set the title
            podcast.trackInfoTitle = item.getTitle();

            // Clear the stream status
            podcast.trackInfoShoutcast = "";
        }

        // Clear the artist, album, and year
        podcast.trackInfoArtist = "";
        // Stream info carries no artist, album or year, so these fields are always blank on this
        // path.
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";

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
