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
	final Podcast9270_Episode episode;

	EpisodeServiceConnection4(Podcast9270_Episode episode)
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
					episode.audioService.syncPlaylist();
				}
				else
				{
					if (episode.playlist.isSamePlaylist(newPlaylist))
					{
						// Replace attached Playlist
						episode.playlist = newPlaylist;
					}
					else
					{
						// Attach current Playlist unless the service
						// playlist is preparing, playing or paused
						if (newPlaylist.getPlayerState() != PlayerState.Preparing && newPlaylist.getPlayerState() != PlayerState.Playing && newPlaylist.getPlayerState() != PlayerState.Paused)
						{
							episode.audioService.setPlaylist(episode.playlist);
							episode.audioService.syncPlaylist();
						}
					}
				}
				
				// Update button status
				episode.invalidateOptionsMenu();

				// Check if this track is paused in the service
				if (episode.audioService != null && episode.playlist.getCurrentIndex() == episode.currentTrack && episode.audioService.getPlayerState() == PlayerState.Paused)
				{
					// Check if the paused item is the playlist's current track
					AudioItem playlistTrack = episode.playlist.getCurrentItem();
					if (playlistTrack != null && playlistTrack.isSameAs(episode.audioService.getCurrentItem()))
					{
						// Start the paused ticker
						episode.stopTicker();
					}
				}
			}
			else
			{
				// Player may be active in a different activity, check status
				Playlist newPlaylist = episode.audioService.getPlaylist();
				// With no local playlist, the screen takes the service's playlist only in player type 2
				// and only when its activity name or tag matches this class.
				if (newPlaylist != null && newPlaylist.size() > 0 && episode.audioService.getPlayerType() == 2)
				{
					String activityName = episode.getClass().getName();

					// Reattach playlist if it belongs to this activity
					String playlistActivityName = newPlaylist.getOwnerClassName();
					if (activityName.equals(playlistActivityName) || activityName.contains(newPlaylist.getOwnerName()))
					{
						// Attach Playlist
						episode.playlist = newPlaylist;
						
						// Update episode to match what is playing
						episode.showTrack(episode.playlist.getCurrentIndex());
					}
				}
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		episode.serviceBound = false;
		// The reference is cleared so other code sees the null and stops using a dead service.
		episode.audioService = null;
	}
}
