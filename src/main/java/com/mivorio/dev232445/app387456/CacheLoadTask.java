/*
 * Runs in the background to reconcile Podcast9261's playlist with the cache service, returning
 * whether any cache entry changed. onPostExecute refreshes the list adapter only when that result
 * is true and the task was not cancelled. With no audio service bound, only the cached flags are
 * checked. With one bound, stale play states are also reset, queued downloads are started and the
 * current track's status is set.
 */
package com.mivorio.dev232445.app387456;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheLoadTask extends AsyncTask {
	final Podcast9261 podcast;

	public CacheLoadTask(Podcast9261 podcast) {
		super();
		this.podcast = podcast;
	}

	// Brings the cache flags and play states of the playlist items in line with the services.
	@Override
	protected final Object doInBackground(Object[] params) {
		int index;
		AudioItem item;
		String playlistName;
		boolean cacheEntryPlaying;
		boolean playingFromPlaylist;
		CacheItem cacheItem;
		boolean cardMounted;
		boolean cacheUpdateRequired = false;
		// Both the playlist and the cache service are required; otherwise nothing is touched and
		// the result stays false.
		if((this.podcast.playlist != null) && (this.podcast.cacheService != null)) {
			// external decides whether a cached flag may stand, and mediaReadable decides whether
			// queued entries may start downloading.
			boolean external = StorageChecker.isExternalStorageAvailable();
			boolean mediaReadable = StorageChecker.isExternalStorageWritable();
			if(this.podcast.audioService != null) {
				playingFromPlaylist = this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist());
				if(!playingFromPlaylist) {
					// When the service plays another playlist, the current item used for
					// comparison becomes AudioItem.empty() rather than the service's item.
					item = AudioItem.empty();
				}
				else {
					item = this.podcast.audioService.getCurrentItem();
				}
				int playlistSize = this.podcast.playlist.size();
				index = 0;
				// Cancellation is checked before each item, so a cancelled task stops partway
				// through and returns whatever it has changed so far; null items are skipped.
				while((index < playlistSize) && (!this.isCancelled())) {
					AudioItem playlistItem = this.podcast.playlist.getItem(index);
					if (playlistItem == null) {
						index = index + 1;
					} else {
						playlistName = playlistItem.getUri();
						cardMounted = playlistItem.isSameAs(item);
						if (this.podcast.cacheService.contains(playlistName)) {
							cacheItem = this.podcast.cacheService.getCacheItem(playlistName);
							// A cached flag is cleared when external storage is unavailable, or
							// when it is available but hasCachedFile finds no file; hasCachedFile
							// is consulted only in the second case.
							if (cacheItem.isCached() && (!external || !this.podcast.hasCachedFile(playlistName))) {
								this.podcast.cacheService.setCached(playlistName, false);
								cacheUpdateRequired = true;
							}
							CacheStatus cacheStatus = cacheItem.getStatus();
							// If storage is writable and the entry is QUEUED, a download starts
							// for remote items that are not live streams; otherwise only stale
							// PLAYING or STREAMING states are reset. A QUEUED entry with storage
							// not writable therefore falls into the first branch and is left as it
							// is.
							if (!mediaReadable || cacheStatus != CacheStatus.QUEUED) {
								if ((cacheStatus == CacheStatus.PLAYING)
										|| (cacheStatus == CacheStatus.STREAMING)) {
									// Entries left as playing or streaming but not the current
									// track of an active player's playlist are reset to stopped.
									if ((!playingFromPlaylist) || (!cardMounted) || (!this.podcast.audioService.isActive())) {
										this.podcast.cacheService.setStatus(playlistName, CacheStatus.STOPPED);
										cacheUpdateRequired = true;
									}
								}
							} else if ((playlistItem.isRemote()) && (!playlistItem.getTrackType().isLiveStream())) {
								this.podcast.cacheService.download(playlistItem.getUri(), false, false);
							}
						}
						// This runs whether or not the cache already knows the uri. Playing while
						// streaming gives STREAMING, playing otherwise gives PLAYING, and paused
						// gives PAUSED; any other player state leaves the status unchanged.
						if (playingFromPlaylist && cardMounted) {
							if (this.podcast.audioService.isPlaying()) {
								if (this.podcast.audioService.isStreaming()) {
									this.podcast.cacheService.setStatus(playlistName, CacheStatus.STREAMING);
									cacheUpdateRequired = true;
								} else {
									this.podcast.cacheService.setStatus(playlistName, CacheStatus.PLAYING);
									cacheUpdateRequired = true;
								}
							} else if (this.podcast.audioService.isPaused()) {
								this.podcast.cacheService.setStatus(playlistName, CacheStatus.PAUSED);
								cacheUpdateRequired = true;
							}
						}
						index = index + 1;
					}
				}
			} else {
				int playlistSize = this.podcast.playlist.size();
				index = 0;
				for(; index < playlistSize; ++index) {
					if(this.isCancelled()) {
						break;
					}

					AudioItem playlistItem = this.podcast.playlist.getItem(index);
					if(playlistItem != null) {
						playlistName = playlistItem.getUri();
						if(this.podcast.cacheService.contains(playlistName)) {
							cacheItem = this.podcast.cacheService.getCacheItem(playlistName);
							if((cacheItem.isCached()) && ((!external) || (!this.podcast.hasCachedFile(playlistName)))) {
								this.podcast.cacheService.setCached(playlistName, false);
								cacheUpdateRequired = true;
							}
						}
					}
				}
			}
		}
		else {
			if(this.podcast.playlist != null) {
				AudioCacheService cacheService = this.podcast.cacheService;
			}
		}

		// Read back in onPostExecute as a Boolean.
		return new Boolean(cacheUpdateRequired);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean updated = (Boolean)result;
		// onCancelled does nothing, so a cancelled task never refreshes the list.
		if((!this.isCancelled()) && (updated.booleanValue())) {
			BaseAdapter adapter = (BaseAdapter)this.podcast.getListAdapter();
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
