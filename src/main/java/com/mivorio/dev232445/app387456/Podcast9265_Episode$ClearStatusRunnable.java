package com.mivorio.dev232445.app387456;

/**
 * Posted after a delete: replaces the "deleted" text with the track's status, where the player
 * state comes before the cache status, and refreshes the download items.
 */
final class Podcast9265_Episode$ClearStatusRunnable implements Runnable {
	final Podcast9265_Episode$AudioCacheServiceReceiver receiver;

	Podcast9265_Episode$ClearStatusRunnable(Podcast9265_Episode$AudioCacheServiceReceiver receiver) {
		this.receiver = receiver;
	}

	public void run() {
		Podcast9265_Episode episode = receiver.episode;
		if (episode.audioService != null && episode.audioService.isPlaying()) {
			episode.showStatus(CacheStatus.PLAYING);
		} else if (episode.audioService != null && episode.audioService.isPaused()) {
			episode.showStatus(CacheStatus.PAUSED);
		} else {
			episode.updateStatus(episode.getCurrentUrl());
		}
		episode.updateDownloadMenu();
	}
}
