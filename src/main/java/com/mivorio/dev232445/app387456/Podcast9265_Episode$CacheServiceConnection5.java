package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the episode screen to the cache service: loads the screen's cache file, shows the shown
 * track's cache status and, unless the player is on that track, its saved position.
 */
final class Podcast9265_Episode$CacheServiceConnection5 implements ServiceConnection {
	final Podcast9265_Episode episode;

	Podcast9265_Episode$CacheServiceConnection5(Podcast9265_Episode episode) {
		this.episode = episode;
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		episode.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		episode.cacheBound = true;
		if (episode.cacheService != null) {
			episode.cacheService.loadCache("Podcast9265_cache.dat");
			AudioItem track = episode.playlist != null ? episode.playlist.getItem(episode.trackIndex) : null;
			if (track != null) {
				episode.updateStatus(track.getUri());
				// A live position must not be overwritten by the saved one.
				AudioService audioService = episode.audioService;
				if (audioService == null || !episode.playlist.isSamePlaylist(audioService.getPlaylist())
						|| audioService.getTrackIndex() != episode.trackIndex) {
					episode.restoreProgress(track.getUri());
				}
			}
			episode.updateDownloadMenu();
		}
	}

	public void onServiceDisconnected(ComponentName name) {
		episode.cacheBound = false;
		episode.cacheService = null;
	}
}
