package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the list screen to the cache service, loads this section's cache file and hands the
 * service to the list adapter as its cache store.
 */
final class Podcast9274CacheConnection implements ServiceConnection {
	Podcast9274 podcast;

	Podcast9274CacheConnection(Podcast9274 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		this.podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		this.podcast.audioCacheConnected = true;
		this.podcast.audioCacheService.loadCache("Podcast9274_cache.dat");
		if (this.podcast.isPlayingThisPlaylist()) {
			this.podcast.audioService.setCacheEnabled(true);
		}
		PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
		if (adapter != null) {
			adapter.setCacheStore(this.podcast.audioCacheService);
		}
		this.podcast.startCacheLoad();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.podcast.audioCacheConnected = false;
		this.podcast.audioCacheService = null;
		PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
		if (adapter != null) {
			adapter.setCacheStore((CacheStore) null);
		}
	}
}
