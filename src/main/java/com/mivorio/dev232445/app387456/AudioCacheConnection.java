package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service to the list screen: loads this section's cache file, gives the store to
 * the list and brings the cache states in line. The player caches only while it plays this
 * playlist.
 */
final class AudioCacheConnection implements ServiceConnection {
	final Podcast9264 podcast;

	AudioCacheConnection(Podcast9264 podcast) {
		this.podcast = podcast;
	}

	public final void onServiceConnected(ComponentName name, IBinder service) {
		this.podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		this.podcast.audioCacheBound = true;
		this.podcast.audioCacheService.loadCache("Podcast9264_cache.dat");
		if (this.podcast.audioService != null && this.podcast.playlist != null
				&& this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist())) {
			this.podcast.audioService.setCacheEnabled(true);
		}
		PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
		if (adapter != null) {
			adapter.setCacheStore(this.podcast.audioCacheService);
		}
		this.podcast.cacheLoadTask = new CacheRefreshTask(this.podcast);
		this.podcast.cacheLoadTask.execute();
	}

	public final void onServiceDisconnected(ComponentName name) {
		this.podcast.audioCacheBound = false;
		this.podcast.audioCacheService = null;
		PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
		if (adapter != null) {
			adapter.setCacheStore(null);
		}
	}
}
