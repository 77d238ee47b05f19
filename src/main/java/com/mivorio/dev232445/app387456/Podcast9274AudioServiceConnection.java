/*
 * Connects the list screen to the audio service and reconciles playlists. An empty or absent
 * service playlist is replaced by the screen's playlist. A matching one replaces the screen's and
 * the adapter's playlist, while a different one is kept. A cache load then starts. On the initial
 * sync only, track 0 plays if the player is stopped, or is paused on another playlist.
 */
package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the list screen to the audio service: a service holding this playlist keeps its own
 * instance, an idle service gets this one, and a fresh launch starts the first track.
 */
final class Podcast9274AudioServiceConnection implements ServiceConnection {
	Podcast9274 podcast;

	Podcast9274AudioServiceConnection(Podcast9274 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// The binder must be a ServiceBinder holding an AudioService, or the cast throws.
		this.podcast.audioService = (AudioService) ((ServiceBinder) binder).getService();
		this.podcast.audioServiceConnected = true;
		// A screen with no playlist skips all syncing; only the flag and the menu are updated.
		if (this.podcast.playlist != null) {
			Playlist servicePlaylist = this.podcast.audioService.getPlaylist();
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				this.podcast.audioService.setPlaylist(this.podcast.playlist);
				this.podcast.audioService.syncPlaylist();
				this.podcast.audioService.setCacheEnabled(true);
			} else if (this.podcast.playlist.isSamePlaylist(servicePlaylist)) {
				// The service's instance becomes the screen's playlist, and the adapter is
				// switched to it below.
				this.podcast.playlist = servicePlaylist;
				this.podcast.audioService.syncPlaylist();
				this.podcast.audioService.setCacheEnabled(true);
				PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}
			// The cache load starts in all three playlist cases.
			this.podcast.startCacheLoad();
			if (this.podcast.initialSync) {
				// Stopped means playTrack(0). Paused on this same playlist means no change. Paused
				// elsewhere means playTrack(0). Playing never triggers a restart.
				if (this.podcast.audioService.isStopped() || (this.podcast.audioService.isPaused()
						&& !this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist()))) {
					this.podcast.playTrack(0);
				}
				// Cleared after the first connection regardless of the outcome, so rebinding never
				// auto-plays.
				this.podcast.initialSync = false;
			}
		}
		this.podcast.invalidateOptionsMenu();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// The audioService field is not cleared here, only the connection flag.
		this.podcast.audioServiceConnected = false;
	}
}
