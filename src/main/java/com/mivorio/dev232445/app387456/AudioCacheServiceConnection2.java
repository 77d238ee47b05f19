package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the episode screen to the cache service, loads this section's cache file and shows the
 * shown track's cache status; its saved position is shown unless the player is on that track.
 */
final class AudioCacheServiceConnection2 implements ServiceConnection {
	Podcast9273_Episode episode;

	AudioCacheServiceConnection2(Podcast9273_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		this.episode.audioCache = (AudioCacheService) ((ServiceBinder) binder).getService();
		this.episode.cacheServiceBound = true;
		this.episode.audioCache.loadCache("Podcast9273_cache.dat");
		if (this.episode.playlist != null) {
			AudioItem item = this.episode.playlist.getItem(this.episode.trackIndex);
			if (item != null) {
				AudioService service = this.episode.audioService;
				this.episode.updateStatusFor(item.getUri());
				if (service == null || !this.episode.playlist.isSamePlaylist(service.getPlaylist())
						|| service.getTrackIndex() != this.episode.trackIndex) {
					this.episode.updateProgressFor(item.getUri());
				}
			}
			this.episode.updateDownloadMenu();
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.episode.cacheServiceBound = false;
		this.episode.audioCache = null;
	}
}
