/*
 * Reconciles Podcast9262's playlist with the bound audio service. If the service has no playlist
 * or an empty one, it receives the activity's playlist. If the service holds the same playlist,
 * the activity adopts the service's instance. In both cases caching is enabled, and a cache status
 * task then runs whenever the activity has a playlist.
 */
package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
	AudioServiceConnection(Podcast9262 podcast) {
		super();
		this.podcast = podcast;
	}

	final Podcast9262 podcast;

	@Override
	public final void onServiceConnected(ComponentName name, IBinder boundService) {
		this.podcast.audioService = ((AudioService)((ServiceBinder)boundService).getService());
		this.podcast.serviceBound = true;
		if((this.podcast.playlist != null) && (this.podcast.audioService != null)) {
			Playlist playlist = this.podcast.audioService.getPlaylist();
			// If the service holds a different, non-empty playlist, neither playlist is replaced
			// and caching is not switched on here.
			if((playlist == null) || (playlist.size() == 0)) {
				this.podcast.audioService.setPlaylist(this.podcast.playlist);
				this.podcast.audioService.syncPlaylist();
				AudioService audioService = this.podcast.audioService;
				audioService.setCacheEnabled(true);
			}
			else if(this.podcast.playlist.isSamePlaylist(playlist)) {
				// Taking the service's instance makes the activity and the service share one
				// playlist object, so later changes are seen by both.
				this.podcast.playlist = playlist;
				this.podcast.audioService.syncPlaylist();
				AudioService audioService = this.podcast.audioService;
				audioService.setCacheEnabled(true);
				PlaylistAdapter adapter = ((PlaylistAdapter)this.podcast.getListAdapter());
				if(adapter != null) {
					adapter.setPlaylist(playlist);
				}

			}

			this.podcast.cacheLoadTask = new CacheStatusTask2(this.podcast);
			this.podcast.cacheLoadTask.execute();
			// On the first launch, track 0 plays once the playlist is joined, if the player is stopped
			// or paused on another playlist.
			if(this.podcast.firstLaunch) {
				if (this.podcast.audioService.isStopped() || (this.podcast.audioService.isPaused()
						&& !this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist()))) {
					this.podcast.playTrack(0);
				}
				this.podcast.firstLaunch = false;
			}
		}

		// Runs even when the activity has no playlist, so the menu reflects the newly bound
		// service.
		this.podcast.invalidateOptionsMenu();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the bound flag is cleared here; the audioService field keeps its last value.
		this.podcast.serviceBound = false;
	}
}
