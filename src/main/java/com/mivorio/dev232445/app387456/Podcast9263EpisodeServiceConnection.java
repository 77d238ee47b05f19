package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service to the episode screen. A service on this same playlist shares its
 * instance, so both see one current track; the shown track and the seek bar then follow the
 * player.
 */
final class Podcast9263EpisodeServiceConnection implements ServiceConnection {
	final Podcast9263_Episode episode;

	Podcast9263EpisodeServiceConnection(Podcast9263_Episode episode) {
		this.episode = episode;
	}

	public final void onServiceConnected(ComponentName name, IBinder service) {
		this.episode.audioService = (AudioService) ((ServiceBinder) service).getService();
		this.episode.serviceBound = true;
		if (this.episode.playlist != null) {
			Playlist running = this.episode.audioService.getPlaylist();
			if (this.episode.playlist.isSamePlaylist(running)) {
				this.episode.playlist = running;
			}
			this.episode.showTrack(this.episode.currentTrack);
		}
		this.episode.updateSeekBar();
	}

	public final void onServiceDisconnected(ComponentName name) {
		this.episode.serviceBound = false;
		this.episode.audioService = null;
	}
}
