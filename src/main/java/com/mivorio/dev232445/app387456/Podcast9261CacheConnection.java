/*
 * Binds the second playlist screen to the audio cache service with its own cache file, hands the
 * cache to the list adapter and starts a fresh cache load task on every connect; disconnect
 * detaches the cache from the adapter.
 */
package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Podcast9261CacheConnection implements ServiceConnection {
   final Podcast9261 podcast;

   Podcast9261CacheConnection(Podcast9261 player) {
      podcast = player;
   }

   public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
      podcast.cacheService = (AudioCacheService) ((ServiceBinder) ibinder).getService();
      podcast.audioCacheBound = true;
      podcast.cacheService.loadCache("Podcast9261_cache.dat");
      // Caching in the audio service is enabled only if it already holds this screen's playlist.
      if(podcast.audioService != null && podcast.playlist != null && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist()))
         podcast.audioService.setCacheEnabled(true);
      PlaylistAdapter playlistadapter = (PlaylistAdapter) podcast.getListAdapter();
      if(playlistadapter != null)
         playlistadapter.setCacheStore(podcast.cacheService);
      // AsyncTask instances run only once, so each connect creates a new task.
      podcast.cacheLoadTask = new CacheLoadTask(podcast);
      podcast.cacheLoadTask.execute();
   }

   public final void onServiceDisconnected(ComponentName componentname) {
      podcast.audioCacheBound = false;
      podcast.cacheService = null;
      PlaylistAdapter playlistadapter = (PlaylistAdapter) podcast.getListAdapter();
      if(playlistadapter != null)
         playlistadapter.setCacheStore((CacheStore) null);
   }
}
