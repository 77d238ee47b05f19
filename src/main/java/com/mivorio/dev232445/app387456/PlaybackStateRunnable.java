package com.mivorio.dev232445.app387456;

/**
 * Picks the display status: playing or paused from the player, else the cache's stored status.
 */
final class PlaybackStateRunnable implements Runnable {
    final Podcast9262_Episode.AudioCacheServiceReceiver receiver;

    PlaybackStateRunnable(Podcast9262_Episode.AudioCacheServiceReceiver audioCacheServiceReceiver) {
        this.receiver = audioCacheServiceReceiver;
    }

    public final void run() {
        if (this.receiver.episode.audioService != null) {
            if (this.receiver.episode.audioService.isPlaying()) {
                Podcast9262_Episode.setCacheStatus(this.receiver.episode, CacheStatus.PLAYING);
            } else if (this.receiver.episode.audioService.isPaused()) {
                Podcast9262_Episode.setCacheStatus(this.receiver.episode, CacheStatus.PAUSED);
            } else if (this.receiver.episode.audioCache != null) {
                Podcast9262_Episode.setCacheStatus(this.receiver.episode, this.receiver.episode.audioCache.getStatus(this.receiver.episode.currentTrackId()));
            }
        } else if (this.receiver.episode.audioCache != null) {
            Podcast9262_Episode.setCacheStatus(this.receiver.episode, this.receiver.episode.audioCache.getStatus(this.receiver.episode.currentTrackId()));
        }
        // Runs whatever status branch was taken, including none.
        this.receiver.episode.updateControls();
    }
}
