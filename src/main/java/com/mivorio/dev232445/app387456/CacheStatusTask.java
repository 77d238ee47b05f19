/*
 * On a background thread, reconciles each playlist item's audio cache entry with storage
 * availability and the audio service's playback state. doInBackground clears cached flags, queues
 * downloads and writes PLAYING, STREAMING, PAUSED or STOPPED statuses, and returns whether it
 * wrote anything. onPostExecute uses that result to redraw the list. Without both a playlist and a
 * cache service, the task does nothing.
 */
package com.mivorio.dev232445.app387456;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStatusTask extends AsyncTask {
	final Podcast9259 podcast;

	public CacheStatusTask(final Podcast9259 podcast) {
		super();

		this.podcast = podcast;
	}

	protected final Object doInBackground(final Object[] params) {
		boolean updated = false;

		if (podcast.playlist != null && podcast.audioCacheService != null) {
			// Cached flags are kept only when external storage is available and the podcast
			// reports the URL as downloaded; otherwise they are cleared below.
			final boolean keepSelected = StorageChecker.isExternalStorageAvailable();
			final boolean prefetchQueued = StorageChecker.isExternalStorageWritable();
			
			if (podcast.audioService != null) {
				final boolean isCurrentList = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
				// When the service holds a different playlist, AudioItem.empty() is compared
				// instead, so no item counts as current.
				final AudioItem currentTrack = isCurrentList ? podcast.audioService.getCurrentItem() : AudioItem.empty();
				final int trackCount = podcast.playlist.size();

				// isCancelled is checked on each pass, so a cancel ends the walk early while
				// keeping any writes already made.
				for (int i = 0; i < trackCount && !isCancelled(); i++) {
					final AudioItem item = podcast.playlist.getItem(i);

					if (item != null) {
						final String url = item.getUri();
						final boolean isCurrentTrack = item.isSameAs(currentTrack);

						if (podcast.audioCacheService.contains(url)) {
							CacheItem cacheItem;
							
							cacheItem = podcast.audioCacheService.getCacheItem(url);

							if (cacheItem.isCached() && !(keepSelected && podcast.isDownloaded(url))) {
								podcast.audioCacheService.setCached(url, false);
								updated = true;
							}

							final CacheStatus status = cacheItem.getStatus();

							// A queued item is downloaded only if storage is writable and the item
							// is remote and not a live stream.
							if (prefetchQueued && status == CacheStatus.QUEUED) {
								if (item.isRemote()) {
									if (!item.getTrackType().isLiveStream()) {
										podcast.audioCacheService.download(item.getUri(), false, false);
									}
								}
							} else if (status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) {
								// A PLAYING or STREAMING status is reset to STOPPED unless this is
								// the service's current track and the service is active.
								if (!isCurrentList || !isCurrentTrack || !podcast.audioService.isActive()) {
									podcast.audioCacheService.setStatus(url, CacheStatus.STOPPED);
									updated = true;
								}
							}
						}

						// The live state of the current track is written even when it had no cache
						// entry; stopped playback writes nothing.
						if (isCurrentList && isCurrentTrack) {
							if (podcast.audioService.isPlaying()) {
								if (podcast.audioService.isStreaming()) {
									podcast.audioCacheService.setStatus(url, CacheStatus.STREAMING);
									updated = true;
								} else {
									podcast.audioCacheService.setStatus(url, CacheStatus.PLAYING);
									updated = true;
								}
							} else if (podcast.audioService.isPaused()) {
								podcast.audioCacheService.setStatus(url, CacheStatus.PAUSED);
								updated = true;
							}
						}
					}
				}
			} else {
				// Without an audio service, only the cached-flag cleanup runs.
				final int trackCount = podcast.playlist.size();

				for (int i = 0; i < trackCount && !isCancelled(); i++) {
					final AudioItem item = podcast.playlist.getItem(i);

					if (item != null) {
						final String url = item.getUri();

						if (podcast.audioCacheService.contains(url)) {
							final CacheItem cacheItem = podcast.audioCacheService.getCacheItem(url);

							if (cacheItem.isCached() && !(keepSelected && podcast.isDownloaded(url))) {
								podcast.audioCacheService.setCached(url, false);
								updated = true;
							}
						}
					}
				}
			}
		}

		return new Boolean(updated);
	}

	protected final void onCancelled() {
	}

	protected final void onPostExecute(final Object result) {
		final Boolean updated = (Boolean)result;

		// A cancelled task never touches the adapter, and an unchanged cache skips the redraw.
		if (!isCancelled() && updated) {
			final BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
