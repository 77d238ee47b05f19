/*
 * Refreshes Podcast9261_Episode's status display after a cache receiver event. When the audio
 * service is bound, its playing or paused state wins; otherwise the cache's stored status for the
 * current file URL is shown. Download items are updated last in every case.
 */
package com.mivorio.dev232445.app387456;

final class DeleteRunnable implements Runnable {
	final Podcast9261_Episode$AudioCacheServiceReceiver receiver;

	DeleteRunnable(Podcast9261_Episode$AudioCacheServiceReceiver receiver) {
		super();
		this.receiver = receiver;
	}

	@Override
	public final void run() {
		if(this.receiver.episode.audioService == null) {
			if(this.receiver.episode.audioCache != null) {
				Podcast9261_Episode.showCacheStatus(this.receiver.episode, this.receiver.episode.audioCache.getStatus(this.receiver.episode.getCurrentFileUrl()));
			}
		}
		else if(this.receiver.episode.audioService.isPlaying()) {
			Podcast9261_Episode.showCacheStatus(this.receiver.episode, CacheStatus.PLAYING);
		}
		else if(this.receiver.episode.audioService.isPaused()) {
			Podcast9261_Episode.showCacheStatus(this.receiver.episode, CacheStatus.PAUSED);
		}
		else if(this.receiver.episode.audioCache != null) {
			Podcast9261_Episode.showCacheStatus(this.receiver.episode, this.receiver.episode.audioCache.getStatus(this.receiver.episode.getCurrentFileUrl()));
		}

		this.receiver.episode.updateDownloadItems();
	}
}
