package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the Podcast9266 list to the cache service: loads the list's cache file and hands the
 * service to the adapter, which reads the rows' download states from it.
 */
final class Podcast9266CacheServiceConnection implements ServiceConnection {
    final Podcast9266 podcast;

    Podcast9266CacheServiceConnection(Podcast9266 podcast) {
        this.podcast = podcast;
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
        podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        podcast.cacheServiceBound = true;
        podcast.audioCacheService.loadCache("Podcast9266_cache.dat");
        // The player may use the cache only while it holds this list's playlist.
        if (podcast.audioService != null && podcast.playlist != null
                && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) {
            podcast.audioService.setCacheEnabled(true);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheStore(podcast.audioCacheService);
        }
        podcast.startCacheSync();
    }

    public void onServiceDisconnected(ComponentName name) {
        podcast.cacheServiceBound = false;
        podcast.audioCacheService = null;
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheStore(null);
        }
    }
}
