/*
 * Binds the episode screen to the audio cache service. On connect it stores the service, loads the
 * cache file, and refreshes the shown track's status, its saved position and the download menu
 * items. On disconnect it clears the reference and the bound flag. The bound flag is set even if
 * getService returns null.
 */
package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection3 implements ServiceConnection {
    Podcast9272_Episode episode;

    EpisodeCacheConnection3(Podcast9272_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.episode.audioCache = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.episode.cacheServiceBound = true;
        if (this.episode.audioCache != null) {
            this.episode.audioCache.loadCache("Podcast9272_cache.dat");
            if (this.episode.playlist != null) {
                // trackIndex picks the item this screen shows; a null item skips the refresh, but
                // download items are still updated.
                AudioItem item = this.episode.playlist.getItem(this.episode.trackIndex);
                if (item != null) {
                    this.episode.refreshStatus(item.getUri());
                    boolean isCurrentTrack;
                    if (this.episode.audioService != null) {
                        // The saved position is applied only when the service is not on this track
                        // of this playlist; when it is, the position is left to the service.
                        if (this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist()) && this.episode.audioService.getTrackIndex() == this.episode.trackIndex) {
                            isCurrentTrack = true;
                        } else {
                            isCurrentTrack = false;
                        }

                        if (!isCurrentTrack) {
                            this.episode.refreshProgress(item.getUri());
                        }
                    } else {
                        this.episode.refreshProgress(item.getUri());
                    }
                }

                // Runs for any non-null playlist, after the status refresh.
                this.episode.updateDownloadItems();
            }

        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.episode.cacheServiceBound = false;
        this.episode.audioCache = null;
    }
}
