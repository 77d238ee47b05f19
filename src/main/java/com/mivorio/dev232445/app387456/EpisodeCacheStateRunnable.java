/*
 * Refreshes Podcast9266_Episode's status after a cache receiver event. A bound audio service's
 * playing or paused state wins, otherwise the cache service's status for the current URI is used.
 * Download items are updated on every run.
 */
package com.mivorio.dev232445.app387456;

final class EpisodeCacheStateRunnable implements Runnable {
    
    final Podcast9266_Episode$AudioCacheServiceReceiver receiver;
    
    EpisodeCacheStateRunnable(
            Podcast9266_Episode$AudioCacheServiceReceiver receiver) {
        super();
        this.receiver = receiver;
    }
    
    public final void run() {
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying())
                receiver.episode.setStatus(CacheStatus.PLAYING);
            else if (receiver.episode.audioService.isPaused())
                receiver.episode.setStatus(CacheStatus.PAUSED);
            else if (receiver.episode.audioCacheService != null)
                receiver.episode.setStatus(receiver.episode.audioCacheService
                                                   .getStatus(receiver.episode
                                                                      .getCurrentUri()));
        } else if (receiver.episode.audioCacheService != null)
            receiver.episode
                    .setStatus(
                               receiver.episode.audioCacheService
                                       .getStatus(receiver.episode
                                                          .getCurrentUri()));
        receiver.episode.updateDownloadItems();
    }
}
