package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the list screen to the cache service and wires it into the list adapter.
 */
final class PodcastCacheConnection2 implements ServiceConnection {
    Podcast9272 podcast;

    PodcastCacheConnection2(Podcast9272 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.podcast.audioCacheBound = true;
        // The cache file is loaded before the adapter gets the store, so rows read loaded state.
        this.podcast.audioCacheService.loadCache("Podcast9272_cache.dat");
        // Caching is switched on only when our playlist is the one the audio service is playing.
        if (this.podcast.audioService != null && this.podcast.playlist != null && this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist())) {
            this.podcast.audioService.setCacheEnabled(true);
        }

        PlaylistAdapter listAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (listAdapter != null) {
            listAdapter.setCacheStore(this.podcast.audioCacheService);
        }
        this.podcast.startCacheLoadTask();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.podcast.audioCacheBound = false;
        // On disconnect the cache store is cleared and the adapter's store is set to null, so rows
        // stop using a dead service.
        this.podcast.audioCacheService = null;
        PlaylistAdapter listAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (listAdapter != null) {
            listAdapter.setCacheStore((CacheStore) null);
        }
    }
}
