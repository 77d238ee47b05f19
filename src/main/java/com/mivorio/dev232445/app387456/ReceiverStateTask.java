/*
 * Chooses the episode's status text from the playback service first, with playing ahead of paused.
 * It falls back to the cache's status for the current URI, then refreshes the download items.
 */
package com.mivorio.dev232445.app387456;

/**
 * Handler used to update the play mode from the audio service and cache state.
 */
final class ReceiverStateTask implements Runnable {
    final Podcast9268_Episode$AudioCacheServiceReceiver receiver;

    ReceiverStateTask(Podcast9268_Episode$AudioCacheServiceReceiver serviceReceiver) {
        receiver = serviceReceiver;
    }

    @Override
    public void run() {
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying() == true) {
                receiver.episode.updateStatusText(CacheStatus.PLAYING);
            } else if (receiver.episode.audioService.isPaused() == true) {
                receiver.episode.updateStatusText(CacheStatus.PAUSED);
            } else if (receiver.episode.audioCache != null) {
                receiver.episode.updateStatusText(receiver.episode.audioCache.getStatus(receiver.episode.getCurrentUri()));
            }
        } else if (receiver.episode.audioCache != null) {
            receiver.episode.updateStatusText(receiver.episode.audioCache.getStatus(receiver.episode.getCurrentUri()));
        }

        receiver.episode.updateDownloadItems();
    }
}
