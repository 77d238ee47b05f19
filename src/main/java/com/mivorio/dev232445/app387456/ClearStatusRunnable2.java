package com.mivorio.dev232445.app387456;

/**
 * Posted after a "deleted" message: shows the player's state for the shown track again, or its
 * cache status when the player neither plays nor pauses, and updates the download items.
 */
final class ClearStatusRunnable2 implements Runnable {
	Podcast9273_Episode$AudioCacheServiceReceiver receiver;

	ClearStatusRunnable2(Podcast9273_Episode$AudioCacheServiceReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public final void run() {
		Podcast9273_Episode episode = this.receiver.episode;
		if (episode.audioService != null && episode.audioService.isPlaying()) {
			episode.updateStatus(CacheStatus.PLAYING);
		} else if (episode.audioService != null && episode.audioService.isPaused()) {
			episode.updateStatus(CacheStatus.PAUSED);
		} else if (episode.audioCache != null) {
			episode.updateStatus(episode.audioCache.getStatus(episode.getCurrentUri()));
		}
		episode.updateDownloadMenu();
	}
}
