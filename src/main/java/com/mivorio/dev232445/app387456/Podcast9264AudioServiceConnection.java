package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service to the list screen. An empty service gets this playlist; a service on
 * this same playlist shares its instance with the screen and the list. The cache states are then
 * brought in line, and on the first load track 0 plays.
 */
final class Podcast9264AudioServiceConnection implements ServiceConnection {
	final Podcast9264 podcast;

	Podcast9264AudioServiceConnection(Podcast9264 podcast) {
		this.podcast = podcast;
	}

	public final void onServiceConnected(ComponentName name, IBinder service) {
		this.podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
		this.podcast.serviceBound = true;
		if (this.podcast.playlist != null) {
			Playlist running = this.podcast.audioService.getPlaylist();
			if (running == null || running.size() == 0) {
				this.podcast.audioService.setPlaylist(this.podcast.playlist);
				this.podcast.audioService.syncPlaylist();
				this.podcast.audioService.setCacheEnabled(true);
			} else if (this.podcast.playlist.isSamePlaylist(running)) {
				this.podcast.playlist = running;
				this.podcast.audioService.syncPlaylist();
				this.podcast.audioService.setCacheEnabled(true);
				PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(running);
				}
			}
			this.podcast.cacheLoadTask = new CacheRefreshTask(this.podcast);
			this.podcast.cacheLoadTask.execute();
			if (this.podcast.firstLoad) {
				if (this.podcast.audioService.isStopped() || (this.podcast.audioService.isPaused()
						&& !this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist()))) {
					this.podcast.playTrack(0);
				}
				this.podcast.firstLoad = false;
			}
		}
		// The menu shows the bound state even with no playlist yet.
		this.podcast.invalidateOptionsMenu();
	}

	public final void onServiceDisconnected(ComponentName name) {
		this.podcast.serviceBound = false;
	}
}
