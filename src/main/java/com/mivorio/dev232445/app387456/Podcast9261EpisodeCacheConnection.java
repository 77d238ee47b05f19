/*
 * Binds the episode screen to the audio cache service, loads its cache file and refreshes the
 * cache status of the episode's track. Stored cache progress is applied only when the audio
 * service is absent, or is on another playlist or track index. When the service is on this same
 * track, that progress is not applied. Download menu items are updated after the connect unless
 * there is no playlist. Disconnect clears the flag and the reference.
 */
package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Podcast9261EpisodeCacheConnection implements ServiceConnection {
	Podcast9261EpisodeCacheConnection(Podcast9261_Episode episode) {
		super();
		this.episode = episode;
	}

	final Podcast9261_Episode episode;

	@Override
	public final void onServiceConnected(ComponentName name, IBinder boundService) {
		AudioItem item;
		boolean audioServicePlaying;
		this.episode.audioCache = ((AudioCacheService)((ServiceBinder)boundService).getService());
		this.episode.cacheBound = true;
		if(this.episode.audioCache != null) {
			this.episode.audioCache.loadCache("Podcast9261_cache.dat");
			if(this.episode.playlist == null) {
				// With no playlist there is no track to refresh, and the download items are not
				// updated either.
				return;
			}

			item = this.episode.playlist.getItem(this.episode.trackIndex);
			if(item != null) {
				this.episode.refreshCacheStatus(item.getUri());
				if(this.episode.audioService != null) {
					audioServicePlaying = true;
					if((this.episode.playlist == null) || (!this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist()))) {
						audioServicePlaying = false;
					}
					else if(this.episode.audioService.getTrackIndex() != this.episode.trackIndex) {
						audioServicePlaying = false;
					}

					if(!audioServicePlaying) {
						this.episode.refreshCacheProgress(item.getUri());
					}
				}
				else {
					this.episode.refreshCacheProgress(item.getUri());
				}
			}

			this.episode.updateDownloadItems();
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.episode.cacheBound = false;
		this.episode.audioCache = null;
	}
}
