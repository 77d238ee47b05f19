package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the episode screen to the audio service and reconciles the screen's playlist with the
 * service's: an empty or idle service takes the screen's list, a matching one is adopted. Without
 * a list of its own, the screen takes the service's when it was started for this screen.
 */
final class Podcast9265_Episode$AudioServiceConnection2 implements ServiceConnection {
	final Podcast9265_Episode episode;

	Podcast9265_Episode$AudioServiceConnection2(Podcast9265_Episode episode) {
		this.episode = episode;
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		episode.audioService = (AudioService) ((ServiceBinder) service).getService();
		if (episode.audioService == null) {
			return;
		}
		episode.serviceBound = true;
		episode.updateProgress();
		Playlist running = episode.audioService.getPlaylist();
		if (episode.playlist != null) {
			if (running == null || running.size() == 0) {
				episode.audioService.setPlaylist(episode.playlist);
				episode.audioService.syncPlaylist();
			} else if (episode.playlist.isSamePlaylist(running)) {
				episode.playlist = running;
			} else if (running.getPlayerState() == PlayerState.Stopped) {
				// A service that is not busy with its other playlist gets this one.
				episode.audioService.setPlaylist(episode.playlist);
				episode.audioService.syncPlaylist();
			}
			episode.invalidateOptionsMenu();
			// Paused on the shown track: the time blinks.
			AudioItem track = episode.playlist.getCurrentItem();
			if (episode.playlist.getCurrentIndex() == episode.trackIndex
					&& episode.audioService.getPlayerState() == PlayerState.Paused && track != null
					&& track.isSameAs(episode.audioService.getCurrentItem())) {
				episode.stopProgressTimer();
			}
		} else if (running != null && running.size() > 0 && episode.audioService.getPlayerType() == 2) {
			String screen = episode.getClass().getName();
			if (screen.equals(running.getOwnerClassName()) || screen.contains(running.getOwnerName())) {
				episode.playlist = running;
				episode.playTrack(episode.playlist.getCurrentIndex());
			}
		}
	}

	public void onServiceDisconnected(ComponentName name) {
		episode.serviceBound = false;
		episode.audioService = null;
	}
}
