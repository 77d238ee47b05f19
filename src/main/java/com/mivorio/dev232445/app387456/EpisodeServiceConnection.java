package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service to the episode screen and decides whether the service adopts this
 * screen's playlist.
 */
final class EpisodeServiceConnection implements ServiceConnection
{
	final Podcast9264_Episode episode;
	
	EpisodeServiceConnection(Podcast9264_Episode episode)
	{
		this.episode = episode;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		episode.audioService = (AudioService) ((ServiceBinder) service).getService();
		if (episode.audioService != null)
		{
			episode.audioServiceBound = true;
			episode.updateSeekBar();
			
			// Get the latest play list from the service
			if (episode.playlist != null)
			{
				Playlist playlist = episode.audioService.getPlaylist();
				
				// If we're not playing anything, set it to our playlist
				if ((playlist == null) || (playlist.size() == 0))
				{
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.syncPlaylist();
				}
				// If the playlists match, use the service's copy
				else if (episode.playlist.isSamePlaylist(playlist))
				{
					episode.playlist = playlist;
				}
				// If the active playlist isn't preparing, playing, or paused
				else if ((playlist.getPlayerState() != PlayerState.Preparing) && (playlist.getPlayerState() != PlayerState.Playing) && (playlist.getPlayerState() != PlayerState.Paused))
				{
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.syncPlaylist();
				}
				
				episode.invalidateOptionsMenu();
				
				// If we're in a paused state, and playing this track, update the controls.
				if ((episode.audioService != null) && (episode.playlist.getCurrentIndex() == episode.trackIndex) && (episode.audioService.getPlayerState() == PlayerState.Paused))
				{
					AudioItem current = episode.playlist.getCurrentItem();
					if ((current != null) && current.isSameAs(episode.audioService.getCurrentItem()))
					{
						episode.showPausedState();
					}
				}
			}
			else
			{
				Playlist playlist = episode.audioService.getPlaylist();
				// With no playlist of its own, the screen adopts the service's playlist only when
				// status code is 2 and this class owns it by name or prefix.
				if ((playlist != null) && (playlist.size() > 0) && (episode.audioService.getPlayerType() == 2))
				{
					String thisClassString = episode.getClass().getName();
					if (thisClassString.equals(playlist.getOwnerClassName()) || thisClassString.contains(playlist.getOwnerName()))
					{
						episode.playlist = playlist;
						episode.showTrack(episode.playlist.getCurrentIndex());
					}
				}
			}
		}
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		episode.audioServiceBound = false;
		episode.audioService = null;
	}
}
