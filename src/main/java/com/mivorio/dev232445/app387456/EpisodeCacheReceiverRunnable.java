/*
 * Updates the episode's status text from the live player when it is playing or paused, and
 * otherwise from the cache service's status for the current file URL. It then refreshes the
 * download items. With neither service bound, only the download items are refreshed.
 */
package com.mivorio.dev232445.app387456;

final class EpisodeCacheReceiverRunnable implements Runnable {
    Podcast9272_Episode$AudioCacheServiceReceiver receiver;

    EpisodeCacheReceiverRunnable(Podcast9272_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        if (this.receiver.episode.audioService != null) {
            if (this.receiver.episode.audioService.isPlaying()) {
                this.receiver.episode.updateStatusText(CacheStatus.PLAYING);
            } else if (this.receiver.episode.audioService.isPaused()) {
                this.receiver.episode.updateStatusText(CacheStatus.PAUSED);
            } else if (this.receiver.episode.audioCache != null) {
                this.receiver.episode.updateStatusText(this.receiver.episode.audioCache.getStatus(this.receiver.episode.getCurrentFileUrl()));
            }
        } else if (this.receiver.episode.audioCache != null) {
            this.receiver.episode.updateStatusText(this.receiver.episode.audioCache.getStatus(this.receiver.episode.getCurrentFileUrl()));
        }

        this.receiver.episode.updateDownloadItems();
    }
}
