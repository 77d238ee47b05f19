package com.mivorio.dev232445.app387456;

/**
 * Receives a Podcast9266 live stream's statistics and shows them in the track-info dialog: the
 * song title under the item's title, and the server status, listeners and bit rate. When the
 * server gave nothing (StreamInfo.empty(), compared by reference) only the item's title shows.
 */
final class Podcast9266StreamInfoListener implements ShareTargetListener {
    final Podcast9266 podcast;
    final AudioItem item;

    Podcast9266StreamInfoListener(Podcast9266 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void onShareTargetSelected(StreamInfo info) {
        podcast.removeDialog(3);
        podcast.trackInfoItem = null;
        podcast.trackTitle = item.getTitle();
        podcast.trackShoutcast = "";
        if (info != null && info != StreamInfo.empty()) {
            String line = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                podcast.trackTitle = podcast.trackTitle + line + line + info.getSongTitle();
            }
            podcast.trackShoutcast = podcast.getString(info.getStatus() != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
                    + line + podcast.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners())
                    + line + podcast.getString(R.string.metadata_peak_listeners, info.getPeakListeners())
                    + line + podcast.getString(R.string.metadata_max_listeners, info.getMaxListeners())
                    + line + podcast.getString(R.string.metadata_bitrate, info.getBitrate());
        }
        // A stream has no artist, album or year.
        podcast.trackArtist = "";
        podcast.trackAlbum = "";
        podcast.trackYear = "";
        podcast.trackDescription = item.getDescription();
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.trackInfoTask = null;
        podcast.showDialog(2);
    }
}
