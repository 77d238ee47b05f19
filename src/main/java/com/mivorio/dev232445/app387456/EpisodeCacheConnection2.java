/*
 * Binds the episode screen to the audio cache service. On connect it stores the service, loads the
 * cache file, refreshes the current track's cache overlay and restores the track's saved progress
 * unless the playback service is already on it, then updates the option items. On disconnect it
 * clears the reference and the bound flag.
 */
package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for the audio cache service of the episode screen.
 */
final class EpisodeCacheConnection2 implements ServiceConnection {
    final Podcast9269_Episode episode;

    EpisodeCacheConnection2(Podcast9269_Episode parent) {
        episode = parent;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        episode.cacheService = (AudioCacheService) binder.getService();
        // The bound flag is set even if the binder returned no service; the null check below then
        // stops any further work.
        episode.cacheServiceBound = true;

        if (episode.cacheService == null) {
            return;
        }

        episode.cacheService.loadCache("Podcast9269_cache.dat");

        AudioItem current = null;
        if (episode.playlist != null) {
            current = episode.playlist.getItem(episode.currentTrack);
        }

        // Refresh the download/cache overlay for the current track
        if (current != null) {
            episode.updateCacheState(current.getUri());

            boolean isCurrentPlaybackTrack = false;

            if (episode.audioService != null) {
                if (episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) == true &&
                        episode.audioService.getTrackIndex() == episode.currentTrack)
                {
                    isCurrentPlaybackTrack = true;
                }
            }

            // Saved progress is restored only if the playback service is absent or on another
            // playlist or track index.
            if (!isCurrentPlaybackTrack)
            {
                episode.restoreCachedProgress(current.getUri());
            }
        }

        if (episode.playlist != null) {
            episode.updateOptionItems();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        episode.cacheServiceBound = false;
        episode.cacheService = null;
    }
}
