/*
 * Binds the playlist screen to the audio service and matches the two playlists. If the service's
 * playlist is empty, it takes the screen's playlist. If the service holds the same playlist, its
 * copy replaces the screen's and the adapter's. A cache load task then starts. On first launch
 * only, track 0 plays when the service is stopped, or paused on another playlist. The options menu
 * is rebuilt after every connect.
 */
package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection2 implements ServiceConnection
{
	final Podcast9265 podcast;
	
	PlaylistServiceConnection2(Podcast9265 podcast)
	{
		this.podcast = podcast;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
		podcast.serviceBound = true;
		
		// Get the latest play list from the service
		if ((podcast.playlist != null) && (podcast.audioService != null))
		{
			Playlist playlist = podcast.audioService.getPlaylist();
			
			// If we're not playing anything, set it to our playlist
			if ((playlist == null) || (playlist.size() == 0))
			{
				podcast.audioService.setPlaylist(podcast.playlist);
				podcast.audioService.syncPlaylist();
				podcast.audioService.setCacheEnabled(true);
			}
			// If the playlists match, use the service's copy
			else if (podcast.playlist.isSamePlaylist(playlist))
			{
				podcast.playlist = playlist;
				
				podcast.audioService.syncPlaylist();
				podcast.audioService.setCacheEnabled(true);
				
				// Notify the adapter of the change
				PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}
			
			// Also runs when the service holds a different playlist; that playlist is left
			// untouched.
			podcast.loadTask = new Podcast9265CacheLoadTask(podcast);
			podcast.loadTask.execute();
			
			if (podcast.firstLaunch)
			{
				if (podcast.audioService.isStopped() || (podcast.audioService.isPaused()
						&& !podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())))
				{
					podcast.playTrack(0);
				}
				// Cleared after the check, so a later reconnect does not start track 0 unless
				// firstLaunch is set again.
				podcast.firstLaunch = false;
			}
		}
		
		podcast.invalidateOptionsMenu();
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		podcast.serviceBound = false;
	}
}
