package com.mivorio.dev232445.app387456;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings the cache entries of the playlist's tracks in line with storage and the player: a cached
 * flag whose file is gone is cleared; with the player bound, a queued download is queued again, a
 * track left playing that the player is not on is stopped, and the player's current track gets its
 * live status. The list is redrawn when anything changed.
 */
final class Podcast9263CacheLoadTask extends AsyncTask<Void, Void, Boolean> {
	final Podcast9263 podcast;

	Podcast9263CacheLoadTask(Podcast9263 podcast) {
		this.podcast = podcast;
	}

	@Override
	protected final Boolean doInBackground(Void... params) {
		Playlist playlist = this.podcast.playlist;
		AudioCacheService cache = this.podcast.audioCache;
		AudioService player = this.podcast.audioService;
		boolean changed = false;
		if (playlist != null && cache != null) {
			boolean storageAvailable = StorageChecker.isExternalStorageAvailable();
			boolean storageWritable = StorageChecker.isExternalStorageWritable();
			// On another playlist no track here is current.
			boolean samePlaylist = player != null && playlist.isSamePlaylist(player.getPlaylist());
			AudioItem current = samePlaylist ? player.getCurrentItem() : AudioItem.empty();
			for (int i = 0; i < playlist.size() && !isCancelled(); i++) {
				AudioItem item = playlist.getItem(i);
				if (item == null) {
					continue;
				}
				String uri = item.getUri();
				boolean isCurrent = samePlaylist && item.isSameAs(current);
				if (cache.contains(uri)) {
					CacheItem cacheItem = cache.getCacheItem(uri);
					if (cacheItem.isCached() && !(storageAvailable && this.podcast.isCachedFileAvailable(uri))) {
						cache.setCached(uri, false);
						changed = true;
					}
					CacheStatus status = cacheItem.getStatus();
					if (player == null) {
						// Without the player only the cached flags are checked.
					} else if (status == CacheStatus.QUEUED) {
						if (storageWritable && item.isRemote() && !item.getTrackType().isLiveStream()) {
							cache.download(uri, false, false);
						}
					} else if ((status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) && !(isCurrent && player.isActive())) {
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
		BaseAdapter adapter = (BaseAdapter) this.podcast.getListAdapter();
		if (!isCancelled() && changed.booleanValue() && adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
