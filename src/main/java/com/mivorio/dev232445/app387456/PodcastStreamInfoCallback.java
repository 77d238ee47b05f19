/*
 * Receives stream metadata, removes dialog 3, builds the title and a status summary, fills the
 * other track info fields and shows dialog 2. A null info, or the StreamInfo.empty() instance,
 * gives the plain item title and an empty summary.
 */
package com.mivorio.dev232445.app387456;

final class PodcastStreamInfoCallback implements ShareTargetListener {
    Podcast9272 podcast;
    AudioItem item;

    PodcastStreamInfoCallback(Podcast9272 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onShareTargetSelected(StreamInfo info) {
        podcast.removeDialog(3);
        podcast.trackInfoItem = null;
        if (info != null && info != StreamInfo.empty()) {
            String separator = System.getProperty("line.separator");
            // A non-empty song title is appended after a blank line: the item title, two line
            // separators, then the song title.
            if (info.getSongTitle().length() > 0) {
                podcast.trackInfoTitle = item.getTitle() + separator + separator + info.getSongTitle();
            } else {
                podcast.trackInfoTitle = item.getTitle();
            }

            // Summary lines are joined by the platform line separator: online or offline depending
            // on a non-zero status, then current and unique listeners, peak listeners, max
            // listeners and bitrate, each from a formatted string resource.
            podcast.trackInfoShoutcast = podcast.getString(info.getStatus() != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + separator + podcast.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())}) + separator + podcast.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(info.getPeakListeners())}) + separator + podcast.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(info.getMaxListeners())}) + separator + podcast.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(info.getBitrate())});
        } else {
            podcast.trackInfoTitle = item.getTitle();
            podcast.trackInfoShoutcast = "";
        }

        // Artist, album and year stay empty for streams.
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.trackInfoTask = null;
        podcast.showDialog(2);
    }
}
