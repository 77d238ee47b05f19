/*
 * Binds Podcast9259 to the audio cache service. On connect it loads the cache file and refreshes
 * controls. It enables caching in the audio service if that service holds this playlist, gives the
 * cache to the list adapter, and starts a CacheStatusTask. On disconnect it clears the service,
 * refreshes controls and detaches the cache from the adapter.
 */
package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheConnection implements ServiceConnection {
	final Podcast9259 podcast;

	PodcastCacheConnection(final Podcast9259 podcast) {
		this.podcast = podcast;
	}

	public final void onServiceConnected(final ComponentName className, final IBinder service) {
		podcast.audioCacheService = (AudioCacheService)((ServiceBinder) service).getService();
		podcast.audioCacheBound = true;
		podcast.audioCacheService.loadCache("Podcast9259_cache.dat");

		podcast.updateControls();

		if (podcast.audioService != null && podcast.playlist != null) {
			if (podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) {
				podcast.audioService.setCacheEnabled(true);
			}
		}

		final PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
		
		if (adapter != null) {
			adapter.setCacheStore(podcast.audioCacheService);
		}

		// The status task reads audioCacheService, so it starts only after the assignment above.
		podcast.cacheLoadTask = new CacheStatusTask(podcast);
		podcast.cacheLoadTask.execute();
	}

	public final void onServiceDisconnected(final ComponentName className) {
		podcast.audioCacheBound = false;
		podcast.audioCacheService = null;

		podcast.updateControls();

		final PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
		
		if (adapter != null) {
			adapter.setCacheStore((CacheStore) null);
		}
	}
}
