/*
 * Connects the episode screen to the audio cache service. On connect it keeps the service, loads
 * the cache file and refreshes the status of the track at the screen's index. It restores that
 * track's saved progress when the playback service is not on it, then updates the download items.
 * Disconnect clears the service and the bound flag.
 */
package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for the audio cache service of the episode screen.
 */
final class EpisodeCacheServiceConnection4 implements ServiceConnection {
    final Podcast9268_Episode episode;

    EpisodeCacheServiceConnection4(Podcast9268_Episode parent) {
        episode = parent;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        episode.audioCache = (AudioCacheService) binder.getService();
        // Bound is marked before the null check, so a null service still leaves the flag true.
        episode.cacheBound = true;

        if (episode.audioCache == null) {
            return;
        }

        episode.audioCache.loadCache("Podcast9268_cache.dat");

        AudioItem current = null;
        if (episode.playlist != null) {
            current = episode.playlist.getItem(episode.trackIndex);
        }

        // Refresh the download/cache overlay for the current track
        if (current != null) {
            episode.refreshItemStatus(current.getUri());

            boolean isCurrentPlaybackTrack = false;

            if (episode.audioService != null) {
                // The playlist is non-null here because current could only be found through it.
                if (episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) == true &&
                        episode.audioService.getTrackIndex() == episode.trackIndex)
                {
                    isCurrentPlaybackTrack = true;

                }
            }

            if (!isCurrentPlaybackTrack) {
                episode.restoreProgress(current.getUri());
            }
        }

        if (episode.playlist != null) {
            episode.updateDownloadItems();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        episode.cacheBound = false;
        episode.audioCache = null;
    }
}
