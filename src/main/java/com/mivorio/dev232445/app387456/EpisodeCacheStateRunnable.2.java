package com.mivorio.dev232445.app387456;

final class EpisodeCacheStateRunnable implements Runnable {
    
    final Podcast9266_Episode$AudioCacheServiceReceiver receiver;
    
    EpisodeCacheStateRunnable(
            Podcast9266_Episode$AudioCacheServiceReceiver receiver) {
        super();
        this.receiver = receiver;
    }
    
    /**
     * The live player state, playing or paused, takes precedence. Otherwise the state stored in
     * the cache for the current item is shown.
     */
    public final void run() {
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying())
                Podcast9266_Episode.setCacheState(receiver.episode,
                                                  CacheStatus.PLAYING);
            else if (receiver.episode.audioService.isPaused())
                Podcast9266_Episode.setCacheState(receiver.episode, CacheStatus.PAUSED);
            else if (receiver.episode.cacheService != null)
                Podcast9266_Episode.setCacheState(receiver.episode,
                                                  receiver.episode.cacheService
                                                          .getItemState(receiver.episode
                                                                                .getCurrentItemId()));
        } else if (receiver.episode.cacheService != null)
            Podcast9266_Episode
                    .setCacheState(
                                   receiver.episode,
                                   receiver.episode.cacheService
                                           .getItemState(receiver.episode
                                                                 .getCurrentItemId()));
        // The indicators are redrawn even when neither service is bound.
        receiver.episode.updateIndicators();
    }
}
