/*
 * Builds the track info text for a stream item from stream statistics and shows it in dialog 2
 * after removing dialog 3. With stream info present, the title gains the song title and a status
 * block lists online state, listener counts, peak, maximum and bitrate; otherwise only the item's
 * title is used. Artist, album and year are blanked on both paths.
 */
package com.mivorio.dev232445.app387456;

final class Podcast9261MetadataCallback implements ShareTargetListener {
   final Podcast9261 podcast;
   final AudioItem item;

   Podcast9261MetadataCallback(Podcast9261 player, AudioItem item) {
      podcast = player;
      this.item = item;
   }

   @Override
   public final void onShareTargetSelected(StreamInfo streaminfo) {
      podcast.removeDialog(3);
      podcast.pendingInfoItem = null;
      // Both null and the shared empty instance count as no data; the check is by identity against
      // StreamInfo.empty().
      if(streaminfo != null && streaminfo != StreamInfo.empty()) {
         String separator = System.getProperty("line.separator");
         // With a song title, the item title is followed by two line separators, one blank line,
         // then the song title.
         if(streaminfo.getSongTitle().length() > 0)
            podcast.trackInfoTitle = item.getTitle() + separator + separator + streaminfo.getSongTitle();
         else
            podcast.trackInfoTitle = item.getTitle();
         String status;
         String currentListeners;
         String peakListeners;
         String maxListeners;
         String bitrate;
         // Any non-zero status reads as online.
         if(streaminfo.getStatus() != 0)
            status = podcast.getString(R.string.metadata_status_online);
         else
            status = podcast.getString(R.string.metadata_status_offline);
         currentListeners = podcast.getString(R.string.metadata_current_listeners, new Object[] {Integer.valueOf(streaminfo.getCurrentListeners()), Integer.valueOf(streaminfo.getUniqueListeners())});
         peakListeners = podcast.getString(R.string.metadata_peak_listeners, new Object[] {Integer.valueOf(streaminfo.getPeakListeners())});
         maxListeners = podcast.getString(R.string.metadata_max_listeners, new Object[] {Integer.valueOf(streaminfo.getMaxListeners())});
         bitrate = podcast.getString(R.string.metadata_bitrate, new Object[] {Integer.valueOf(streaminfo.getBitrate())});
         // Five lines joined by the platform line separator, with no trailing separator.
         podcast.trackInfoShoutcast = status + separator + currentListeners + separator + peakListeners + separator + maxListeners + separator + bitrate;
      } else
      {
         podcast.trackInfoTitle = item.getTitle();
         podcast.trackInfoShoutcast = "";
      }
      podcast.trackInfoArtist = "";
      podcast.trackInfoAlbum = "";
      podcast.trackInfoYear = "";
      podcast.trackInfoDescription = item.getDescription();
      podcast.trackInfoScrollY = 0;
      podcast.showingTrackInfo = true;
      // trackLoadTask is dropped here, after every field is set, while pendingInfoItem was cleared
      // at the start.
      podcast.trackLoadTask = null;
      podcast.showDialog(2);
   }
}
