/*
 * Refreshes the episode's cache status indicator and then its download items. The audio service's
 * playing or paused state wins over anything else. Otherwise the cache service's stored status for
 * the current URL is shown.
 */
package com.mivorio.dev232445.app387456;

final class CacheReceiverRefresher implements Runnable {
	final Podcast9259_Episode$AudioCacheServiceReceiver receiver;

	CacheReceiverRefresher(final Podcast9259_Episode$AudioCacheServiceReceiver receiver) {
		this.receiver = receiver;
	}

	public final void run() {
		// With no audio service, the status comes straight from the cache service if it is bound;
		// with neither service, only the download items refresh.
		if (receiver.episode.audioService != null) {
			if (receiver.episode.audioService.isPlaying()) {
				Podcast9259_Episode.showStatus(receiver.episode, CacheStatus.PLAYING);
			} else if (receiver.episode.audioService.isPaused()) {
				Podcast9259_Episode.showStatus(receiver.episode, CacheStatus.PAUSED);
			} else if (receiver.episode.cacheService != null) {
				Podcast9259_Episode.showStatus(receiver.episode, receiver.episode.cacheService.getStatus(receiver.episode.getCurrentUrl()));
			}
		} else if (receiver.episode.cacheService != null) {
			Podcast9259_Episode.showStatus(receiver.episode, receiver.episode.cacheService.getStatus(receiver.episode.getCurrentUrl()));
		}

		receiver.episode.updateDownloadItems();
	}
}
