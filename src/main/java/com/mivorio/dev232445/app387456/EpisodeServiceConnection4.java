package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the episode screen to AudioService and reconciles playlists without taking over a session
 * that is running.
 */
final class EpisodeServiceConnection4 implements ServiceConnection
{
	final Podcast9269_Episode episode;

	EpisodeServiceConnection4(Podcast9269_Episode episode)
	{
		this.episode = episode;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service)
	{
		// We've bound to AudioService, cast the IBinder and get the
		// AudioService instance
		ServiceBinder binder = (ServiceBinder)service;
		episode.audioService = (AudioService)binder.getService();

		// Everything below is skipped if the binder gives no service.
		if (episode.audioService != null)
		{
			episode.serviceBound = true;
			episode.syncSeekBar();

			if (episode.playlist != null)
			{
				Playlist newPlaylist = episode.audioService.getPlaylist();
				if (newPlaylist == null || newPlaylist.size() == 0)
				{
					// Attach service to current Playlist
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.refresh();
				}
				else
				{
					if (episode.playlist.matches(newPlaylist))
					{
						// Replace attached Playlist
						episode.playlist = newPlaylist;
					}
					else
					{
						// Attach current Playlist unless the service
						// playlist is preparing, playing or paused
						if (newPlaylist.getState() != PlayerState.Preparing && newPlaylist.getState() != PlayerState.Playing && newPlaylist.getState() != PlayerState.Paused)
						{
							episode.audioService.setPlaylist(episode.playlist);
							episode.audioService.refresh();
						}
					}
				}
				
				// Update button status
				episode.invalidateOptionsMenu();

				// Check if this track is paused in the service
				if (episode.audioService != null && episode.playlist.getCurrentIndex() == episode.currentTrack && episode.audioService.playerState == PlayerState.Paused)
				{
					// Check if the paused item is the playlist's current track
					AudioItem playlistTrack = episode.playlist.getCurrentItem();
					if (playlistTrack != null && playlistTrack.isSameAs(episode.audioService.getCurrentItem()))
					{
						// Stop ticker
						episode.stopTicker();
					}
				}
			}
			else
			{
				// Player may be active in a different activity, check status
				Playlist newPlaylist = episode.audioService.getPlaylist();
				// With no local playlist, the screen takes the service's playlist only in mode 2
				// and only when its activity name or tag matches this class.
				if (newPlaylist != null && newPlaylist.size() > 0 && episode.audioService.getMode() == 2)
				{
					String activityName = episode.getClass().getName();

					// Reattach playlist if it belongs to this activity
					String playlistActivityName = newPlaylist.getActivityName();
					if (activityName.equals(playlistActivityName) || activityName.contains(newPlaylist.getActivityTag()))
					{
						// Attach Playlist
						episode.playlist = newPlaylist;
						
						// Update episode to match what is playing
						Podcast9269_Episode.access$2800(episode, episode.playlist.getCurrentIndex());
					}
				}
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName arg0)
	{
		episode.serviceBound = false;
		// The reference is cleared so other code sees the null and stops using a dead service.
		episode.audioService = null;
	}
}
