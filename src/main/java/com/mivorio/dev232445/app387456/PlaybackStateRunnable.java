/*
 * Updates the episode's status display and download menu for the receiver's episode, preferring
 * live player state over cache state.
 */
package com.mivorio.dev232445.app387456;

final class PlaybackStateRunnable implements Runnable {
    final Podcast9262_Episode$AudioCacheServiceReceiver receiver;

    PlaybackStateRunnable(Podcast9262_Episode$AudioCacheServiceReceiver audioCacheServiceReceiver) {
        this.receiver = audioCacheServiceReceiver;
    }

    public final void run() {
        // Checks run in this order: playing, then paused, then the cache status for the current
        // URI. With an idle player and no cache service, the status is left as it was.
        if (this.receiver.episode.audioService != null) {
            if (this.receiver.episode.audioService.isPlaying()) {
                this.receiver.episode.showStatus(CacheStatus.PLAYING);
            } else if (this.receiver.episode.audioService.isPaused()) {
                this.receiver.episode.showStatus(CacheStatus.PAUSED);
            } else if (this.receiver.episode.audioCacheService != null) {
                this.receiver.episode.showStatus(this.receiver.episode.audioCacheService.getStatus(this.receiver.episode.getCurrentUri()));
            }
        } else if (this.receiver.episode.audioCacheService != null) {
            this.receiver.episode.showStatus(this.receiver.episode.audioCacheService.getStatus(this.receiver.episode.getCurrentUri()));
        }
        // The download menu is refreshed on every path.
        this.receiver.episode.updateDownloadMenu();
    }
}
