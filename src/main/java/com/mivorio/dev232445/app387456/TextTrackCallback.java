/*
 * Fills the Podcast9274 screen's track-info fields for a live stream from its server statistics,
 * then swaps progress dialog 3 for track-info dialog 2. With null or StreamInfo.empty(), only the
 * item's title and description show and the statistics text is blank.
 */
package com.mivorio.dev232445.app387456;

final class TextTrackCallback implements ShareTargetListener {
    Podcast9274 podcast;
    AudioItem item;

    TextTrackCallback(Podcast9274 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onShareTargetSelected(StreamInfo info) {
        this.podcast.removeDialog(3);
        this.podcast.trackInfoItem = null;
        // The check is by identity with the shared empty instance, which the load task returns
        // when the lookup fails.
        if (info != null && info != StreamInfo.empty()) {
            String separator = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                // The title "Radio" with the song "Song" gives "Radio", a blank line, then "Song".
                this.podcast.trackInfoTitle = item.getTitle() + separator + separator + info.getSongTitle();
            } else {
                this.podcast.trackInfoTitle = item.getTitle();
            }

            // Five lines: online when the status is non-zero, otherwise offline, then current and
            // unique listeners, peak, max and bitrate.
            this.podcast.trackInfoShoutcast = this.podcast.getString(info.getStatus() != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + separator + this.podcast.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())}) + separator + this.podcast.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(info.getPeakListeners())}) + separator + this.podcast.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(info.getMaxListeners())}) + separator + this.podcast.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(info.getBitrate())});
        } else {
            this.podcast.trackInfoTitle = item.getTitle();
            this.podcast.trackInfoShoutcast = "";
        }

        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoDescription = item.getDescription();
        this.podcast.trackInfoScrollY = 0;
        this.podcast.showingTrackInfo = true;
        this.podcast.trackInfoTask = null;
        this.podcast.showDialog(2);
    }
}
