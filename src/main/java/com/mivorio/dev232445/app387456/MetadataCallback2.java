/*
 * Receives stream metadata for an item, closes dialog 3 and fills the podcast screen's track-info
 * fields, then shows dialog 2. When metadata is present, the title may gain the current song, and
 * a text block lists online status, listener counts and bitrate. Without metadata, only the item's
 * title and description are used.
 */
package com.mivorio.dev232445.app387456;

final class MetadataCallback2 implements ShareTargetListener {
    final AudioItem item;
    final Podcast9263 podcast;

    MetadataCallback2(Podcast9263 podcast2, AudioItem audioItem) {
        this.item = audioItem;
        this.podcast = podcast2;
    }

    public final void onShareTargetSelected(StreamInfo streamInfo) {
        this.podcast.removeDialog(3);
        this.podcast.trackInfoItem = null;
        // The check against StreamInfo.empty() compares references, so only that exact instance
        // counts as no data.
        if (streamInfo != null && streamInfo != StreamInfo.empty()) {
            String property = System.getProperty("line.separator");
            if (streamInfo.getSongTitle().length() > 0) {
                // Example: item title Morning Show and song Track A give Morning Show, a blank
                // line, then Track A.
                this.podcast.trackInfoTitle = String.valueOf(this.item.getTitle()) + property + property + streamInfo.getSongTitle();
            } else {
                this.podcast.trackInfoTitle = this.item.getTitle();
            }
            Podcast9263 podcast2 = this.podcast;
            StringBuilder sb = new StringBuilder();
            // A non-zero status selects the online text. Every line ends with the platform line
            // separator except the last one, which holds the bitrate.
            sb.append(streamInfo.getStatus() != 0 ? this.podcast.getString(R.string.metadata_status_online) : this.podcast.getString(R.string.metadata_status_offline)).append(property);
            sb.append(this.podcast.getString(R.string.metadata_current_listeners, Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getUniqueListeners()))).append(property);
            sb.append(this.podcast.getString(R.string.metadata_peak_listeners, Integer.valueOf(streamInfo.getPeakListeners()))).append(property);
            sb.append(this.podcast.getString(R.string.metadata_max_listeners, Integer.valueOf(streamInfo.getMaxListeners()))).append(property);
            sb.append(this.podcast.getString(R.string.metadata_bitrate, Integer.valueOf(streamInfo.getBitrate())));
            podcast2.trackInfoShoutcast = sb.toString();
        } else {
            this.podcast.trackInfoTitle = this.item.getTitle();
            this.podcast.trackInfoShoutcast = "";
        }
        // Artist, album and year are always emptied on both metadata paths.
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        this.podcast.trackInfoScrollY = 0;
        this.podcast.showingTrackInfo = true;
        // The task reference is cleared before the dialog is shown, which marks the lookup as
        // finished.
        this.podcast.currentTask = null;
        this.podcast.showDialog(2);
    }
}
