package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playlist screen to AudioService and reconciles its playlist with the service's
 * playlist.
 */
final class PlaylistServiceConnection4 implements ServiceConnection
{
	final Podcast9270 podcast;

	PlaylistServiceConnection4(Podcast9270 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service)
	{
    // We've bound to AudioService, cast the IBinder and get the AudioService instance
    ServiceBinder binder = (ServiceBinder) service;
    podcast.audioService = (AudioService) binder.getService();
    podcast.serviceBound = true;
    
	if (podcast.playlist != null && podcast.audioService != null)
	{
		Playlist newPlaylist = podcast.audioService.getPlaylist();
		
		// An empty or missing service playlist is replaced with ours, and caching is enabled.
		if (newPlaylist == null || newPlaylist.size() == 0)
		{
			// Attach service to current Playlist
			podcast.audioService.setPlaylist(podcast.playlist);
			podcast.audioService.syncPlaylist();
			podcast.audioService.setCacheEnabled(true);
		}
		else
		{
			// Use the service's Playlist if it matches this one
			if (podcast.playlist.isSamePlaylist(newPlaylist))
			{
				// Adopts the service's instance so both sides share one object, and gives the
				// adapter the same instance.
				podcast.playlist = newPlaylist;
				podcast.audioService.syncPlaylist();
				podcast.audioService.setCacheEnabled(true);
				
				// Attach playlist to list adapter
				PlaylistAdapter	adapter = (PlaylistAdapter)podcast.getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(newPlaylist);
			}
		}

		podcast.startCacheLoad();

		// A pending sync is done only after the playlist is settled.
		if (podcast.needsSync)
		{
			if (podcast.audioService.isStopped() || (podcast.audioService.isPaused()
					&& !podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())))
			{
				podcast.playTrack(0);
			}
			podcast.needsSync = false;
		}
	}

	// Update buttons
	podcast.invalidateOptionsMenu();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		podcast.serviceBound = false;
	}
}
