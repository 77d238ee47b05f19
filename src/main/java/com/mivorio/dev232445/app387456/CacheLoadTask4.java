package com.mivorio.dev232445.app387456;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings the cache entries of the list screen's playlist in line with the disk and the player:
 * a cached flag whose file is gone is cleared, a queued download is queued again, a stale playing
 * state becomes STOPPED and the current track takes the player's state. The list is redrawn when
 * anything changed.
 */
final class CacheLoadTask4 extends AsyncTask<Void, Void, Boolean> {
	Podcast9273 podcast;

	CacheLoadTask4(Podcast9273 podcast) {
		this.podcast = podcast;
	}

	@Override
	protected final Boolean doInBackground(Void... params) {
		boolean changed = false;
		Playlist playlist = this.podcast.playlist;
		AudioCacheService cache = this.podcast.audioCacheService;
		AudioService player = this.podcast.audioService;
		if (playlist != null && cache != null) {
			boolean storageAvailable = StorageChecker.isExternalStorageAvailable();
			boolean downloadAllowed = StorageChecker.isExternalStorageWritable();
			boolean onServicePlaylist = player != null && playlist.isSamePlaylist(player.getPlaylist());
			AudioItem current = onServicePlaylist ? player.getCurrentItem() : AudioItem.empty();
			for (int i = 0; i < playlist.size() && !isCancelled(); i++) {
				AudioItem entry = playlist.getItem(i);
				if (entry == null) {
					continue;
				}
				String uri = entry.getUri();
				boolean isCurrent = onServicePlaylist && entry.isSameAs(current);
				if (cache.contains(uri)) {
					CacheItem cacheItem = cache.getCacheItem(uri);
					if (cacheItem.isCached() && !(storageAvailable && this.podcast.isFileCached(uri))) {
						cache.setCached(uri, false);
						changed = true;
					}
					CacheStatus status = cacheItem.getStatus();
					if (player == null) {
						// Without the player only the cached flags can be checked.
					} else if (downloadAllowed && status == CacheStatus.QUEUED) {
						if (entry.isRemote() && !entry.getTrackType().isLiveStream()) {
							cache.download(uri, false, false);
						}
					} else if ((status == CacheStatus.PLAYING || status == CacheStatus.STREAMING)
							&& !(isCurrent && player.isActive())) {
						cache.setStatus(uri, CacheStatus.STOPPED);
						changed = true;
					}
				}
				if (isCurrent && player.isPlaying()) {
					cache.setStatus(uri, player.isStreaming() ? CacheStatus.STREAMING : CacheStatus.PLAYING);
					changed = true;
				} else if (isCurrent && player.isPaused()) {
					cache.setStatus(uri, CacheStatus.PAUSED);
					changed = true;
				}
			}
		}
		return Boolean.valueOf(changed);
	}

	@Override
	protected final void onPostExecute(Boolean changed) {
		if (!isCancelled() && changed.booleanValue()) {
			BaseAdapter adapter = (BaseAdapter) this.podcast.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
