/*
 * Handles binding of the audio cache service for Podcast9262. On connect it stores the service,
 * loads the cache file, turns caching on in the audio service when that service holds this
 * activity's playlist, hands the cache to the list adapter, and starts a CacheStatusTask2. On
 * disconnect it clears the flag, the reference and the adapter's cache store.
 */
package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection implements ServiceConnection {
	AudioCacheServiceConnection(Podcast9262 podcast) {
		super();
		this.podcast = podcast;
	}

	final Podcast9262 podcast;

	@Override
	public final void onServiceConnected(ComponentName name, IBinder boundService) {
		this.podcast.audioCacheService = ((AudioCacheService)((ServiceBinder)boundService).getService());
		this.podcast.audioCacheBound = true;
		this.podcast.audioCacheService.loadCache("Podcast9262_cache.dat");
		// The audio service may bind before or after this one, so caching is switched on here only
		// when it is already bound and playing the same playlist.
		if((this.podcast.audioService != null) && (this.podcast.playlist != null) && (this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist()))) {
			this.podcast.audioService.setCacheEnabled(true);
		}

		PlaylistAdapter adapter = (PlaylistAdapter)this.podcast.getListAdapter();
		if(adapter != null) {
			adapter.setCacheStore(this.podcast.audioCacheService);
		}

		// A fresh task is built on each connect because an AsyncTask instance can execute only
		// once.
		this.podcast.cacheLoadTask = new CacheStatusTask2(this.podcast);
		this.podcast.cacheLoadTask.execute();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.podcast.audioCacheBound = false;
		this.podcast.audioCacheService = null;
		PlaylistAdapter adapter = (PlaylistAdapter)this.podcast.getListAdapter();
		if(adapter != null) {
			adapter.setCacheStore((CacheStore) null);
		}
	}
}
