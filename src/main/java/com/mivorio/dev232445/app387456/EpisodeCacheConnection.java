/*
 * Binds the episode screen to the audio cache service. On connect it stores the service and loads
 * the cache file. It then refreshes the current track's cache status, seek position and download
 * items. On disconnect it clears the bound flag and the service.
 */
package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection implements ServiceConnection {
	final Podcast9259_Episode episode;

	EpisodeCacheConnection(final Podcast9259_Episode episode) {
		this.episode = episode;
	}

	public final void onServiceConnected(final ComponentName className, final IBinder service) {
		episode.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
		// cacheBound is set even if getService returns null; the null check below then skips all
		// loading.
		episode.cacheBound = true;

		if (episode.cacheService != null) {
			episode.cacheService.loadCache("Podcast9259_cache.dat");

			if (episode.playlist != null) {
				final AudioItem track = episode.playlist.getItem(episode.currentTrack);

				if (track != null) {
					episode.updateCacheStatus(track.getUri());

					if (episode.audioService != null) {
						final boolean isCurrentList = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
						final boolean isCurrentTrack = isCurrentList && episode.audioService.getTrackIndex() == episode.currentTrack;

						// Seek progress from the cache is applied unless the audio service has
						// this playlist at the same track index; with no audio service it is
						// always applied.
						if (!isCurrentTrack) {
							episode.updateSeekProgress(track.getUri());
						}
					} else {
						episode.updateSeekProgress(track.getUri());
					}
				}

				episode.updateDownloadItems();
			}
		}
	}

	public final void onServiceDisconnected(final ComponentName className) {
		episode.cacheBound = false;
		episode.cacheService = null;
	}
}
