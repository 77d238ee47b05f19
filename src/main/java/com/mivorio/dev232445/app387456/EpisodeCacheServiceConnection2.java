package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection2 implements ServiceConnection {
    
    final Podcast9266_Episode episode;
    
    EpisodeCacheServiceConnection2(Podcast9266_Episode episode) {
        super();
        this.episode = episode;
    }
    
    public final void onServiceConnected(ComponentName componentname,
                                         IBinder ibinder) {
        episode.cacheService = (AudioCacheService) ((AudioBinder) ibinder)
                .getService();
        // The bound flag is set even if getService returned null.
        episode.cacheBound = true;
        if (episode.cacheService != null) {
            // The storage file name keeps this screen's cache records apart from those of the
            // other screens.
            episode.cacheService.setStorageFile("Podcast9266_cache.dat");
            // flag means start caching the item. It is set when there is no audio service, or when
            // the service is on another playlist or another index, so the item being played is not
            // cached again.
            boolean flag = false;
            
            if (episode.playlist != null) {
                AudioItem audioitemtemp = episode.playlist
                        .getItem(episode.episodeIndex);
                if (audioitemtemp != null) {
                    episode.loadItem(audioitemtemp.getId());
                    if (episode.audioService != null) {
                        if (!episode.playlist.isSamePlaylist(episode.audioService
                                                                     .getPlaylist())
                                || episode.audioService.getPlayingIndex() != episode.episodeIndex)
                            flag = true;
                    } else {
                        flag = true;
                    }
                    if (flag)
                        episode.startCaching(audioitemtemp.getId());
                }
                // The indicators are updated even when the item at episodeIndex is null.
                episode.updateIndicators();
            }
        }
    }
    
    public final void onServiceDisconnected(ComponentName componentname) {
        episode.cacheBound = false;
        episode.cacheService = null;
    }
}
