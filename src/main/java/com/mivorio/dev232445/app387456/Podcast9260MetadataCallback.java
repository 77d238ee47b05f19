/*
 * Receives loaded track info for an item, replaces dialog 3 with dialog 2 and fills the screen's
 * track info fields; artist, album and year come from the result, or are empty when it is null.
 */
package com.mivorio.dev232445.app387456;

final class Podcast9260MetadataCallback implements TrackInfoCallback {
   final Podcast9260 podcast;
   final AudioItem item;

   Podcast9260MetadataCallback(Podcast9260 player, AudioItem item) {
      podcast = player;
      this.item = item;
   }

   @Override
   public final void onTrackInfoLoaded(TrackInfo trackinfo) {
      podcast.removeDialog(3);
      podcast.trackInfoItem = null;
      podcast.trackInfoTitle = item.getTitle();
      if(trackinfo != null) {
         podcast.trackInfoArtist = trackinfo.getArtist();
         podcast.trackInfoAlbum = trackinfo.getAlbum();
         podcast.trackInfoYear = trackinfo.getYear();
      } else
      {
         podcast.trackInfoArtist = "";
         podcast.trackInfoAlbum = "";
         podcast.trackInfoYear = "";
      }
      // The shoutcast field is always blank on this path.
      podcast.trackInfoShoutcast = "";
      podcast.trackInfoDescription = item.getDescription();
      podcast.trackInfoScrollY = 0;
      podcast.showingTrackInfo = true;
      // The pending task is dropped only after every field is set, just before the dialog is
      // shown.
      podcast.pendingLoadTask = null;
      podcast.showDialog(2);
   }
}
