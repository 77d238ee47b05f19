/*
 * Shows dialog 2 for an item without fetched metadata: it removes dialog 3, clears the pending
 * load state, fills title and description from the item and blanks the other track info fields.
 */
package com.mivorio.dev232445.app387456;

final class Podcast9260LoadRunnable implements Runnable {
   final Podcast9260 podcast;
   final AudioItem item;

   Podcast9260LoadRunnable(Podcast9260 player, AudioItem item) {
      podcast = player;
      this.item = item;
   }

   public final void run() {
      podcast.removeDialog(3);
      podcast.trackInfoItem = null;
      podcast.pendingLoadTask = null;
      podcast.trackInfoTitle = item.getTitle();
      podcast.trackInfoArtist = "";
      podcast.trackInfoAlbum = "";
      podcast.trackInfoYear = "";
      podcast.trackInfoShoutcast = "";
      podcast.trackInfoDescription = item.getDescription();
      // Resets the saved scroll offset so the dialog text starts at the top.
      podcast.trackInfoScrollY = 0;
      podcast.showingTrackInfo = true;
      podcast.showDialog(2);
   }
}
