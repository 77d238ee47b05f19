package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the episode screen to the cache service, loads this section's cache file and shows the
 * shown track's cache status; its saved position is shown unless the player is on that track.
 */
final class Podcast9274EpisodeCacheConnection implements ServiceConnection {
	Podcast9274_Episode episode;

	Podcast9274EpisodeCacheConnection(Podcast9274_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		this.episode.audioCache = (AudioCacheService) ((ServiceBinder) binder).getService();
		this.episode.cacheBound = true;
		this.episode.audioCache.loadCache("Podcast9274_cache.dat");
		if (this.episode.playlist != null) {
			AudioItem item = this.episode.playlist.getItem(this.episode.currentTrack);
			if (item != null) {
				AudioService service = this.episode.audioService;
				this.episode.refreshStatus(item.getUri());
				if (service == null || !this.episode.playlist.isSamePlaylist(service.getPlaylist())
						|| service.getTrackIndex() != this.episode.currentTrack) {
					this.episode.updateProgressFor(item.getUri());
				}
			}
			this.episode.updateMenuItems();
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.episode.cacheBound = false;
		this.episode.audioCache = null;
	}
}
