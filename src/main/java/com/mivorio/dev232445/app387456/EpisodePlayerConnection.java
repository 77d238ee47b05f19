/*
 * Connects the episode screen to the audio service and reconciles playlists between them. When the
 * episode has a playlist, it is handed to the service if the service's list is empty or idle, or
 * the service's copy is adopted when the two match. The menu is then refreshed, and the timer is
 * paused if the shown track is paused. Without a playlist, the service's list is adopted when the
 * player type is 2 and its owner matches this activity class.
 */
package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodePlayerConnection implements ServiceConnection {
	final Podcast9259_Episode episode;

	EpisodePlayerConnection(final Podcast9259_Episode episode) {
		this.episode = episode;
	}

	public final void onServiceConnected(final ComponentName className, final IBinder service) {
		episode.audioService = (AudioService)((ServiceBinder) service).getService();

		if (episode.audioService != null) {
			episode.audioBound = true;
			episode.refreshPlayback();

			if (episode.playlist != null) {
				final Playlist currentPlaylist = episode.audioService.getPlaylist();

				if (currentPlaylist == null || currentPlaylist.size() == 0) {
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.syncPlaylist();
				} else {
					if (episode.playlist.isSamePlaylist(currentPlaylist)) {
						// After this assignment, the episode and the service refer to the same
						// playlist object.
						episode.playlist = currentPlaylist;
					} else {
						final PlayerState state = currentPlaylist.getPlayerState();

						// A different playlist is pushed only when the service's list is not
						// preparing, playing or paused, so ongoing playback is not replaced.
						if (state != PlayerState.Preparing && state != PlayerState.Playing && state != PlayerState.Paused) {
							episode.audioService.setPlaylist(episode.playlist);
							episode.audioService.syncPlaylist();
						}
					}
				}

				episode.invalidateOptionsMenu();

				if (episode.audioService != null) {
					if (episode.playlist.getCurrentIndex() == episode.currentTrack) {
						if (episode.audioService.getPlayerState() == PlayerState.Paused) {
							final AudioItem currentTrack = episode.playlist.getCurrentItem();

							if (currentTrack != null && currentTrack.isSameAs(episode.audioService.getCurrentItem())) {
								episode.pauseTimer();
							}
						}
					}
				}
			} else {
				final Playlist currentPlaylist = episode.audioService.getPlaylist();

				if (currentPlaylist != null && currentPlaylist.size() > 0) {
					if (episode.audioService.getPlayerType() == 2) {
						final String classString = episode.getClass().getName();

						// The owner matches either by exact class name or when the class name
						// contains the owner name.
						if (classString.equals(currentPlaylist.getOwnerClassName())
								|| classString.contains(currentPlaylist.getOwnerName())) {
							episode.playlist = currentPlaylist;
							Podcast9259_Episode.changeTrack(episode, episode.playlist.getCurrentIndex());
						}
					}
				}
			}
		}
	}

	public final void onServiceDisconnected(final ComponentName className) {
		episode.audioBound = false;
		episode.audioService = null;
	}
}
