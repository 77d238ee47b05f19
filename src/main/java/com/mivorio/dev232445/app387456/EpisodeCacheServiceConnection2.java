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
        episode.audioCacheService = (AudioCacheService) ((AudioBinder) ibinder)
                .getService();
        // The bound flag is set even if getService returned null.
        episode.cacheBound = true;
        if (episode.audioCacheService != null) {
            // The cache file name keeps this screen's cache records apart from those of the other
            // screens.
            episode.audioCacheService.loadCache("Podcast9266_cache.dat");
            // flag means show the item's saved position. It is set when there is no audio service,
            // or when the service is on another playlist or another index, so a live position is
            // not overwritten.
            boolean flag = false;
            
            if (episode.playlist != null) {
                AudioItem audioitemtemp = episode.playlist
                        .getItem(episode.trackIndex);
                if (audioitemtemp != null) {
                    episode.refreshStatus(audioitemtemp.getUri());
                    if (episode.audioService != null) {
                        if (!episode.playlist.isSamePlaylist(episode.audioService
                                                                     .getPlaylist())
                                || episode.audioService.getTrackIndex() != episode.trackIndex)
                            flag = true;
                    } else {
                        flag = true;
                    }
                    if (flag)
                        episode.refreshProgress(audioitemtemp.getUri());
                }
                // The indicators are updated even when the item at trackIndex is null.
                episode.updateDownloadItems();
            }
        }
    }
    
    public final void onServiceDisconnected(ComponentName componentname) {
        episode.cacheBound = false;
        episode.audioCacheService = null;
    }
}
