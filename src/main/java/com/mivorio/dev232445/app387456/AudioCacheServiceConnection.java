package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service, loads its file and gives it to the list adapter.
 */
final class AudioCacheServiceConnection implements ServiceConnection {
	AudioCacheServiceConnection(Podcast9262 arg1) {
		super();
		this.podcast = arg1;
	}

	final Podcast9262 podcast;

	@Override
	public final void onServiceConnected(ComponentName name, IBinder boundService) {
		this.podcast.audioCacheService = ((AudioCacheService)((ServiceBinder)boundService).getService());
		this.podcast.audioCacheBound = true;
		this.podcast.audioCacheService.loadCache("Podcast9262_cache.dat");
		Podcast9262.access$4000();
		// Cache use is only turned on when the player is on this activity's playlist.
		if((this.podcast.audioService != null) && (this.podcast.playlist != null) && (this.podcast.playlist.isSameAs(this.podcast.audioService.getPlaylist()))) {
			this.podcast.audioService.setUseCache(true);
		}

		PodcastListAdapter adapter = (PodcastListAdapter)this.podcast.getListAdapter();
		if(adapter != null) {
			adapter.setCacheStore(this.podcast.audioCacheService);
		}

		Podcast9262.access$5900(this.podcast);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.podcast.audioCacheBound = false;
		Podcast9262.access$6700(this.podcast);
		Podcast9262.access$4000();
		PodcastListAdapter adapter = (PodcastListAdapter)this.podcast.getListAdapter();
		if(adapter != null) {
			// The adapter loses its cache store on disconnect so it stops reading a gone service.
			adapter.setCacheStore((CacheStore) null);
		}
	}
}
