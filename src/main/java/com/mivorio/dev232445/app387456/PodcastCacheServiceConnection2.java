package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for the audio cache service.
 */
final class PodcastCacheServiceConnection2 implements ServiceConnection {
    final Podcast9269 podcast;

    PodcastCacheServiceConnection2(Podcast9269 parent) {
        podcast = parent;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        podcast.audioCacheService = (AudioCacheService) binder.getService();
        podcast.audioCacheBound = true;

        // There is no null check here, unlike the episode screens; a null service would throw at
        // this point.
        podcast.audioCacheService.loadCache("Podcast9269_cache.dat");

        if (podcast.audioService != null && podcast.playlist != null) {
            // Caching is turned on only when the service is playing this same playlist.
            if (podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) {
                podcast.audioService.setCacheEnabled(true);
            }
        }

        // Synchronize the adapter with the cache data
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheStore(podcast.audioCacheService);
        }

        // The sync task starts after the adapter has its store, so its refresh can see the cache.
        podcast.cacheLoadTask = new CacheSyncTask(podcast);
        podcast.cacheLoadTask.execute();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        podcast.audioCacheBound = false;
        // The cache state is cleared and the adapter loses its store, so the rows stop reading
        // from a service that is gone.
        podcast.audioCacheService = null;

        // Synchronize the adapter with the cache data
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheStore((CacheStore) null);
        }
    }
}
