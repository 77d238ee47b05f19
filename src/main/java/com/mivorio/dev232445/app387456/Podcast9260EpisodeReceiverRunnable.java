/*
 * Refreshes the episode screen's status text and menu from the bound services. Live playing or
 * paused state wins; otherwise the cache service's stored status for the current URL is shown, and
 * with neither service bound only the menu is refreshed.
 */
package com.mivorio.dev232445.app387456;

final class Podcast9260EpisodeReceiverRunnable implements Runnable {
   final Podcast9260_Episode$AudioCacheServiceReceiver receiver;

   Podcast9260EpisodeReceiverRunnable(Podcast9260_Episode$AudioCacheServiceReceiver episodeReceiver) {
      receiver = episodeReceiver;
   }

   public final void run() {
      if(receiver.episode.audioService != null) {
         if(receiver.episode.audioService.isPlaying())
            receiver.episode.setStatusText(CacheStatus.PLAYING);
         else
         if(receiver.episode.audioService.isPaused())
            receiver.episode.setStatusText(CacheStatus.PAUSED);
         else
         if(receiver.episode.cacheService != null)
            receiver.episode.setStatusText(receiver.episode.cacheService.getStatus(receiver.episode.getCurrentUrl()));
      } else
      if(receiver.episode.cacheService != null)
         receiver.episode.setStatusText(receiver.episode.cacheService.getStatus(receiver.episode.getCurrentUrl()));
      // Runs in every case, so the menu follows any status change.
      receiver.episode.refreshMenuItems();
   }
}
