package com.mivorio.dev232445.app387456;

/**
 * Posted after a "deleted" message: shows the player's state for the shown track again, or its
 * cache status when the player neither plays nor pauses, and updates the download items.
 */
final class StatusClearTask implements Runnable {
	Podcast9274_Episode$AudioCacheServiceReceiver receiver;

	StatusClearTask(Podcast9274_Episode$AudioCacheServiceReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public final void run() {
		Podcast9274_Episode episode = this.receiver.episode;
		if (episode.audioService != null && episode.audioService.isPlaying()) {
			Podcast9274_Episode.showCacheStatus(episode, CacheStatus.PLAYING);
		} else if (episode.audioService != null && episode.audioService.isPaused()) {
			Podcast9274_Episode.showCacheStatus(episode, CacheStatus.PAUSED);
		} else if (episode.audioCache != null) {
			Podcast9274_Episode.showCacheStatus(episode, episode.audioCache.getStatus(episode.getCurrentFile()));
		}
		episode.updateMenuItems();
	}
}
