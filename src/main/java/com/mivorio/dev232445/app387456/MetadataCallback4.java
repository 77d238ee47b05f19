/*
 * Receives stream metadata for a track and fills the list screen's track-info fields before
 * showing dialog 2. With metadata, the title gains the current song and a status block lists
 * online state, listener counts and bitrate. Without it, only the item's title and description are
 * used. Either way the pending task and item are cleared.
 */
package com.mivorio.dev232445.app387456;

/**
 * Task used to display stream metadata for the current track.
 */
final class MetadataCallback4 implements ShareTargetListener {
    final Podcast9269 podcast;
    final AudioItem item;

    MetadataCallback4(Podcast9269 podcastParent, AudioItem trackItem) {
        podcast = podcastParent;
        item = trackItem;
    }

    @Override
    public void onShareTargetSelected(StreamInfo info) {
        podcast.removeDialog(3);
        podcast.trackInfoItem = null;

        // A null result and the instance from StreamInfo.empty() both take the title-only branch;
        // with song Tune, a title of Show becomes Show, two line separators, then Tune.
        if (info != null && info != StreamInfo.empty()) {
            String newLine = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                podcast.trackInfoTitle = item.getTitle() + newLine + newLine + info.getSongTitle();
            } else {
                podcast.trackInfoTitle = item.getTitle();
            }
            // A nonzero status selects the online text, and each value line is joined with the
            // system line separator.
            podcast.trackInfoShoutcast = podcast.getString(
                    (info.getStatus() != 0
                            ? R.string.metadata_status_online
                            : R.string.metadata_status_offline))
                    + newLine +
                    podcast.getString(
                            R.string.metadata_current_listeners,
                            info.getCurrentListeners(),
                            info.getUniqueListeners())
                    + newLine+
                    podcast.getString(
                            R.string.metadata_peak_listeners,
                            info.getPeakListeners())
                    + newLine +
                    podcast.getString(
                            R.string.metadata_max_listeners,
                            info.getMaxListeners())
                    + newLine +
                    podcast.getString(
                            R.string.metadata_bitrate,
                            info.getBitrate());
        } else {
            podcast.trackInfoTitle = item.getTitle();
            podcast.trackInfoShoutcast = "";
        }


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
