/*
 * Binds the episode screen to the audio cache service and loads its cache file. It then refreshes
 * the shown track's cache status, restores the saved seek position unless the audio service is on
 * that track of the same playlist, and rebuilds the menu. On disconnect, the flag and reference
 * are cleared.
 */
package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection3 implements ServiceConnection
{
	final Podcast9267_Episode episode;

	EpisodeCacheServiceConnection3(Podcast9267_Episode playActivity)
	{
		this.episode = playActivity;
	}

	public void onServiceConnected(ComponentName name, IBinder service)
	{
        ServiceBinder binder = (ServiceBinder)service;
        episode.audioCacheService = (AudioCacheService)binder.getService();
        // The bound flag is set before the null check, but every later step needs a non-null
        // service.
        episode.cacheServiceBound = true;
        if(episode.audioCacheService != null)
        {
	        episode.audioCacheService.loadCache("Podcast9267_cache.dat");
        	if(episode.playlist != null)
        	{
                //re-sync cache status with current action
		    	AudioItem track = episode.playlist.getItem(episode.currentTrack);
		        if(track != null)
		        {
			    	episode.updateStatusFor(track.getUri());
			    	if(episode.audioService != null)
			        {
			            boolean playback = false;
	
			            if(episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()))
			            {
			                if(episode.audioService.getTrackIndex() == episode.currentTrack) playback = true;
			            }
		
			            // The saved position is applied only when the service is elsewhere. For
			            // example, a service at index 2 with currentTrack 2 on the same playlist
			            // skips it.
			            if(!playback) episode.restoreSeekFromCache(track.getUri());
		        	}
			        else episode.restoreSeekFromCache(track.getUri());
		        }
	
		        episode.updateMenuItems();

			}
		}
	}

	public void onServiceDisconnected(ComponentName name)
	{
        episode.cacheServiceBound = false;
        episode.audioCacheService = null;
	}
}
