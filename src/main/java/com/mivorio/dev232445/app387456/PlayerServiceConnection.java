/*
 * Reconciles Podcast9261_Episode's playlist with the bound audio service. An empty service gets
 * the episode's playlist. A matching one is adopted. An idle, different one is replaced. When the
 * episode has no playlist, it takes over one the service reports as owned by this class.
 * Disconnect clears the flag and the reference.
 */
package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
	PlayerServiceConnection(Podcast9261_Episode episode) {
		super();
		this.episode = episode;
	}

	final Podcast9261_Episode episode;

	@Override
	public final void onServiceConnected(ComponentName name, IBinder boundService) {
		this.episode.audioService = ((AudioService)((ServiceBinder)boundService).getService());
		if(this.episode.audioService != null) {
			this.episode.playerBound = true;
			this.episode.updateSeekBar();
			if(this.episode.playlist != null) {
				Playlist playlist = this.episode.audioService.getPlaylist();
				if((playlist == null) || (playlist.size() == 0)) {
					this.episode.audioService.setPlaylist(this.episode.playlist);
					this.episode.audioService.syncPlaylist();
				}
				else if(this.episode.playlist.isSamePlaylist(playlist)) {
					this.episode.playlist = playlist;
				}
				else if(!((playlist.getPlayerState() == PlayerState.Preparing) || (playlist.getPlayerState() == PlayerState.Playing) || (playlist.getPlayerState() == PlayerState.Paused))) {
					this.episode.audioService.setPlaylist(this.episode.playlist);
					this.episode.audioService.syncPlaylist();
				}

				this.episode.invalidateOptionsMenu();
				// The index match and paused state come first, and the items must then also match
				// by isSameAs, because equal indices alone could belong to different tracks.
				if((this.episode.audioService != null) && (this.episode.playlist.getCurrentIndex() == this.episode.trackIndex) && (this.episode.audioService.getPlayerState() == PlayerState.Paused)) {
					AudioItem playlistItem = this.episode.playlist.getCurrentItem();
					if((playlistItem != null) && (playlistItem.isSameAs(this.episode.audioService.getCurrentItem()))) {
						this.episode.startProgressTimer();
					}
				}
			} else {
				// Take over the service's playlist when it was started from this activity.
				Playlist playlist = this.episode.audioService.getPlaylist();
				// Needs a non-empty playlist and player type 2. Ownership matches when the class
				// name equals the owner class name or contains the owner name.
				if((playlist != null) && (playlist.size() > 0) && (this.episode.audioService.getPlayerType() == 2)) {
					String className = this.episode.getClass().getName();
					if(className.equals(playlist.getOwnerClassName()) || className.contains(playlist.getOwnerName())) {
						this.episode.playlist = playlist;
						// Shows the track the service is currently at.
						Podcast9261_Episode.changeTrack(this.episode, this.episode.playlist.getCurrentIndex());
					}
				}
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.episode.playerBound = false;
		this.episode.audioService = null;
	}
}
