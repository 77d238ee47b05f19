/*
 * Handles the audio service binding for the episode screen. On connect it stores the service, sets
 * serviceBound and refreshes the seek bar, then reconciles the screen's playlist with the
 * service's. On disconnect it clears both fields, so later code sees no service.
 */
package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the episode screen to the audio service. A service holding this playlist keeps its own
 * instance, an idle one gets this screen's playlist, and a screen without a playlist takes the
 * service's when this screen's class owns it.
 */
final class AudioServiceConnection3 implements ServiceConnection {
	Podcast9274_Episode episode;

	AudioServiceConnection3(Podcast9274_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		AudioService service = (AudioService) ((ServiceBinder) binder).getService();
		this.episode.audioService = service;
		this.episode.serviceBound = true;
		this.episode.updateSeekBar();
		Playlist servicePlaylist = service.getPlaylist();
		boolean serviceHasList = servicePlaylist != null && servicePlaylist.size() > 0;
		if (this.episode.playlist != null) {
			// A missing or empty service list counts as Stopped, so it never blocks handing this
			// screen's list over. A matching playlist is replaced by the service's instance, so
			// screen and service share one object.
			PlayerState state = serviceHasList ? servicePlaylist.getPlayerState() : PlayerState.Stopped;
			if (serviceHasList && this.episode.playlist.isSamePlaylist(servicePlaylist)) {
				this.episode.playlist = servicePlaylist;
			} else if (state != PlayerState.Preparing && state != PlayerState.Playing && state != PlayerState.Paused) {
				service.setPlaylist(this.episode.playlist);
				service.syncPlaylist();
			}
			this.episode.invalidateOptionsMenu();
			AudioItem current = this.episode.playlist.getCurrentItem();
			// The loading indicator is hidden only when the screen's current index equals
			// currentTrack and the paused service holds that same item.
			if (this.episode.playlist.getCurrentIndex() == this.episode.currentTrack && service.isPaused()
					&& current != null && current.isSameAs(service.getCurrentItem())) {
				this.episode.hideLoadingIndicator();
			}
		} else if (serviceHasList && service.getPlayerType() == 2) {
			String className = this.episode.getClass().getName();
			if (className.equals(servicePlaylist.getOwnerClassName()) || className.contains(servicePlaylist.getOwnerName())) {
				this.episode.playlist = servicePlaylist;
				Podcast9274_Episode.showTrack(this.episode, servicePlaylist.getCurrentIndex());
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.episode.serviceBound = false;
		this.episode.audioService = null;
	}
}
