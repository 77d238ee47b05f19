/*
 * Connects the playlist screen to the audio service and reconciles their playlists. If the service
 * holds the same non-empty playlist, the screen and adapter adopt the service's instance. If it
 * holds a null or empty one, it receives the screen's playlist. A different non-empty playlist is
 * left alone. On the first load only, the first track plays when the service is stopped, or paused
 * on another playlist.
 */
package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection3 implements ServiceConnection
{
	final Podcast9268 podcast;

	PlaylistServiceConnection3(Podcast9268 podcast)
	{
		this.podcast = podcast;
	}

	public void onServiceConnected(ComponentName name, IBinder service)
	{
        ServiceBinder binder = (ServiceBinder)service;
        podcast.audioService = (AudioService)binder.getService();
        podcast.audioServiceBound = true;
        Podcast9268.hasSeekBarUpdates();
		if(podcast.playlist != null && podcast.audioService != null)
        {
            Playlist playlist = podcast.audioService.getPlaylist();
            if(playlist != null && playlist.size() != 0)
            {
            	// When the service holds a different non-empty playlist, neither side changes
            	// here.
            	if(podcast.playlist.isSamePlaylist(playlist))
            	{
                    podcast.playlist = playlist;
                    podcast.audioService.syncPlaylist();
                    podcast.audioService.setCacheEnabled(Podcast9268.shouldAutoStart());
                    podcast.getPlayOrder();
                    
               		PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
           			if(adapter != null)
           			{
           				adapter.setPlaylist(playlist);
           			}
            	}
            }
            else
            {
                // Empty service: hand over our playlist.
                podcast.audioService.setPlaylist( podcast.playlist );
                podcast.audioService.syncPlaylist();
                podcast.audioService.setCacheEnabled(Podcast9268.shouldAutoStart());
            }
            podcast.getPlayOrder();

        	Podcast9268.startCacheLoadTask(podcast);
            
            // The first track is played only on the first load, not on every
            // rebind.
            if(podcast.initialLoad)
            {
                // For example, a service paused on another playlist starts the first track, while
                // one paused on this playlist keeps its place.
                if (podcast.audioService.isStopped() || (podcast.audioService.isPaused()
                        && !podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())))
                {
                    Podcast9268.playFirstTrack(podcast);
                }
                Podcast9268.clearInitialLoad(podcast);
            }
        }
        podcast.invalidateOptionsMenu();
	}

	public void onServiceDisconnected(ComponentName name)
	{
        // Only the flag is cleared; the audioService reference stays set.
        podcast.audioServiceBound = false;
	}
}
