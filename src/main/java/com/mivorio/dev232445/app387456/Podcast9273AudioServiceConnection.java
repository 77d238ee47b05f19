/*
 * Handles binding between the list screen and the audio service. On connect it stores the service
 * and sets the bound flag, then lines up playlists. A service with no playlist, or an empty one,
 * gets the screen's playlist. If the service holds the same playlist, the screen and its adapter
 * take the service's instance. A different non-empty playlist is left alone. A cache load follows,
 * and on the first connection the first track may be started.
 */
package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the list screen to the audio service: a service holding this playlist keeps its own
 * instance, an idle service gets this one, and a fresh launch starts the first track.
 */
final class Podcast9273AudioServiceConnection implements ServiceConnection {
	Podcast9273 podcast;

	Podcast9273AudioServiceConnection(Podcast9273 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// The cast expects the binder to be a ServiceBinder whose service is an AudioService; any
		// other binder throws ClassCastException.
		this.podcast.audioService = (AudioService) ((ServiceBinder) binder).getService();
		this.podcast.audioServiceBound = true;
		// Without a playlist, only the bound flag and the menu change.
		if (this.podcast.playlist != null) {
			Playlist servicePlaylist = this.podcast.audioService.getPlaylist();
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				this.podcast.audioService.setPlaylist(this.podcast.playlist);
				this.podcast.audioService.syncPlaylist();
				this.podcast.audioService.setCacheEnabled(true);
			} else if (this.podcast.playlist.isSamePlaylist(servicePlaylist)) {
				// The screen drops its own copy and uses the service's instance, and the adapter
				// is pointed at the same one.
				this.podcast.playlist = servicePlaylist;
				this.podcast.audioService.syncPlaylist();
				this.podcast.audioService.setCacheEnabled(true);
				PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}
			// This also runs when the service holds a different playlist.
			this.podcast.startCacheLoad();
			if (this.podcast.firstLoad) {
				// For example, a player paused on another playlist starts track 0. One paused on
				// this playlist stays paused, and one that is playing is not interrupted.
				if (this.podcast.audioService.isStopped() || (this.podcast.audioService.isPaused()
						&& !this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist()))) {
					this.podcast.playTrack(0);
				}
				// The flag is cleared whether or not playback started, so a later reconnect starts
				// nothing.
				this.podcast.firstLoad = false;
			}
		}
		this.podcast.invalidateOptionsMenu();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; the audioService field keeps its last reference.
		this.podcast.audioServiceBound = false;
	}
}
