package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service to the episode screen, loads this section's cache file and shows the
 * shown track's cache status and saved position.
 */
final class CacheServiceConnection3 implements ServiceConnection {
	final Podcast9263_Episode episode;

	CacheServiceConnection3(Podcast9263_Episode episode) {
		this.episode = episode;
	}

	public final void onServiceConnected(ComponentName name, IBinder service) {
		this.episode.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		this.episode.cacheBound = true;
		this.episode.cacheService.loadCache("Podcast9263_cache.dat");
		if (this.episode.playlist != null) {
			AudioItem track = this.episode.playlist.getItem(this.episode.currentTrack);
			if (track != null) {
				this.episode.updateStatusFor(track.getUri());
				AudioService player = this.episode.audioService;
				// A track that is playing gets its position from the player, not from the cache.
				if (player == null || !this.episode.playlist.isSamePlaylist(player.getPlaylist())
						|| player.getTrackIndex() != this.episode.currentTrack) {
					this.episode.updateProgressFor(track.getUri());
				}
			}
			this.episode.updateMenuItems();
		}
	}

	public final void onServiceDisconnected(ComponentName name) {
		this.episode.cacheBound = false;
		this.episode.cacheService = null;
	}
}
