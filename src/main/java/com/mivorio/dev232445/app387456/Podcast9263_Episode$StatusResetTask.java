package com.mivorio.dev232445.app387456;

/**
 * Posted a while after a delete: replaces the "deleted" text with the player's state, or with the
 * cache status when the player is idle, and updates the menu.
 */
final class Podcast9263_Episode$StatusResetTask implements Runnable {
	final Podcast9263_Episode$AudioCacheServiceReceiver receiver;

	Podcast9263_Episode$StatusResetTask(Podcast9263_Episode$AudioCacheServiceReceiver receiver) {
		this.receiver = receiver;
	}

	public final void run() {
		Podcast9263_Episode episode = this.receiver.episode;
		if (episode.audioService != null && episode.audioService.isPlaying()) {
			episode.showStatus(CacheStatus.PLAYING);
		} else if (episode.audioService != null && episode.audioService.isPaused()) {
			episode.showStatus(CacheStatus.PAUSED);
		} else if (episode.cacheService != null) {
			episode.showStatus(episode.cacheService.getStatus(episode.getCurrentUri()));
		}
		episode.updateMenuItems();
	}
}
