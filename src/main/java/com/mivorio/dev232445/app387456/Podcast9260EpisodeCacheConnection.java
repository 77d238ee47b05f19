/*
 * Binds the episode screen to the audio cache service: on connect it stores the service, loads the
 * cache file and refreshes the current track's status, saved progress and menu; on disconnect it
 * clears both fields.
 */
package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Podcast9260EpisodeCacheConnection implements ServiceConnection {
   final Podcast9260_Episode episode;

   Podcast9260EpisodeCacheConnection(Podcast9260_Episode cast) {
      episode = cast;
   }

   public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
      episode.cacheService = (AudioCacheService) ((ServiceBinder) ibinder).getService();
      episode.cacheBound = true;
      // cacheBound is already true here even if the binder yielded no service.
      if (episode.cacheService != null) {
         episode.cacheService.loadCache("Podcast9260_cache.dat");
         if (episode.playlist != null) {
            AudioItem audioitem = episode.playlist.getItem(episode.trackIndex);
            if (audioitem != null) {
               episode.updateStatus(audioitem.getUri());
               if (episode.audioService != null) {
                  boolean isCurrentTrack;
                  if (episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) && episode.audioService.getTrackIndex() == episode.trackIndex) {
                     isCurrentTrack = true;
                  } else {
                     isCurrentTrack = false;
                  }
                  // Saved progress is applied only when this track is not the service's current
                  // one on the same playlist; with no audio service bound it is always applied.
                  if (!isCurrentTrack)
                     episode.updateProgressFromCache(audioitem.getUri());
               } else {
                  episode.updateProgressFromCache(audioitem.getUri());
               }
            }
            // Menu items refresh whenever a playlist is present, even if no item exists at
            // trackIndex.
            episode.refreshMenuItems();
         }
      }
   }

   public final void onServiceDisconnected(ComponentName componentname) {
      episode.cacheBound = false;
      episode.cacheService = null;
   }
}
