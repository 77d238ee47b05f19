/*
 * Binds the playlist screen to the audio cache service and loads its cache file. Caching on the
 * player is enabled when both share a playlist, and the cache store goes to the list adapter
 * before the cache load starts. Disconnect clears the bound state and detaches the store from the
 * adapter.
 */
package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
    final Podcast9263 podcast;

    CacheServiceConnection2(Podcast9263 podcast2) {
        this.podcast = podcast2;
    }

    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.podcast.audioCache = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.podcast.audioCacheBound = true;
        this.podcast.audioCache.loadCache("Podcast9263_cache.dat");
        // Caching on the player is switched on only when the player's playlist matches this
        // screen's playlist.
        if (this.podcast.audioService != null && this.podcast.playlist != null && this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist())) {
            this.podcast.audioService.setCacheEnabled(true);
        }
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (playlistAdapter != null) {
            playlistAdapter.setCacheStore(this.podcast.audioCache);
        }
        this.podcast.startCacheLoad();
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        this.podcast.audioCacheBound = false;
        this.podcast.audioCache = null;
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (playlistAdapter != null) {
            // Passing null detaches the adapter from the cache store that has just disconnected.
            playlistAdapter.setCacheStore((CacheStore) null);
        }
    }
}
