/*
 * Binds the playlist screen to the audio cache service: on connect it loads the cache file, hands
 * the cache to the list adapter and starts the cache task; on disconnect it detaches the cache
 * again.
 */
package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Podcast9260ServiceConnection implements ServiceConnection {
   final Podcast9260 podcast;

   Podcast9260ServiceConnection(Podcast9260 player) {
      podcast = player;
   }

   public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
      podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) ibinder).getService();
      podcast.audioCacheBound = true;
      podcast.audioCacheService.loadCache("Podcast9260_cache.dat");
      // Caching in the audio service is switched on only when that service already holds this
      // screen's playlist.
      if(podcast.audioService != null && podcast.playlist != null && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist()))
         podcast.audioService.setCacheEnabled(true);
      PlaylistAdapter playlistadapter = (PlaylistAdapter) podcast.getListAdapter();
      if(playlistadapter != null)
         playlistadapter.setCacheStore(podcast.audioCacheService);
      // A new task is created on each connect because an AsyncTask runs only once; it relies on
      // audioCacheService assigned above.
      podcast.cacheLoadTask = new Podcast9260CacheTask(podcast);
      podcast.cacheLoadTask.execute();
   }

   public final void onServiceDisconnected(ComponentName componentname) {
      podcast.audioCacheBound = false;
      podcast.audioCacheService = null;
      PlaylistAdapter playlistadapter = (PlaylistAdapter) podcast.getListAdapter();
      // The adapter gets a null cache store so it no longer reads the disconnected service.
      if(playlistadapter != null)
         playlistadapter.setCacheStore((CacheStore) null);
   }
}
