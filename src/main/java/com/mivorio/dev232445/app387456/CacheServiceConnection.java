/*
 * Binds the episode screen to the audio cache service. On connect it stores the service and loads
 * the episode cache file, then prepares the cache entry for the episode's track. Unless the player
 * is already on that track, it restores the track's saved state, and then it refreshes the
 * controls. On disconnect it drops both the reference and the bound flag.
 */
package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    final Podcast9262_Episode episode;

    CacheServiceConnection(Podcast9262_Episode podcast9262__Episode) {
        this.episode = podcast9262__Episode;
    }

    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.episode.audioCache = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.episode.cacheBound = true;
        if (this.episode.audioCache != null) {
            this.episode.audioCache.loadCache("Podcast9262_cache.dat");
            if (this.episode.playlist != null) {
                // episodeIndex picks this screen's track from the playlist. A null item skips
                // cache preparation and state restore, but the controls are still refreshed.
                AudioItem item = this.episode.playlist.get(this.episode.episodeIndex);
                if (item != null) {
                    this.episode.prepareCacheItem(item.getId());
                    if (this.episode.audioService != null) {
                        // Only when this episode is not the one the player is on
                        if (!this.episode.playlist.isSame(this.episode.audioService.getPlaylist()) || this.episode.audioService.getCurrentIndex() != this.episode.episodeIndex) {
                            this.episode.restoreTrackState(item.getId());
                        }
                    } else {
                        // With no playback service connected, the saved track state is always
                        // restored.
                        this.episode.restoreTrackState(item.getId());
                    }
                }
                this.episode.updateControls();
            }
        }
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        this.episode.cacheBound = false;
        this.episode.audioCache = null;
    }
}
