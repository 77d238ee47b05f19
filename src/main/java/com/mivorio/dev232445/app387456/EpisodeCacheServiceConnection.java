/*
 * Handles binding of the cache service for Podcast9264_Episode. On connect it loads the cache
 * file, refreshes the status of the track at trackIndex, and restores progress from the cache
 * unless the audio service is playing that same track. It then updates the menu items. Disconnect
 * clears the flag and the reference.
 */
package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection implements ServiceConnection
{
	final Podcast9264_Episode episode;
	
	EpisodeCacheServiceConnection(Podcast9264_Episode episode)
	{
		this.episode = episode;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		episode.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		
		episode.cacheServiceBound = true;
		
		if (episode.audioCacheService != null)
		{
			episode.audioCacheService.loadCache("Podcast9264_cache.dat");
			
			if (episode.playlist != null)
			{
				AudioItem track = episode.playlist.getItem(episode.trackIndex);
				if (track != null)
				{
					
					episode.updateStatusFor(track.getUri());
					
					if (episode.audioService != null)
					{
						boolean isPlaying = false;
						boolean isInService = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
						if (isInService)
						{
							// True only when the service holds the same playlist at the same
							// index; in that case the player supplies progress, so cached progress
							// is not applied.
							isPlaying = (episode.audioService.getTrackIndex() == episode.trackIndex);
						}
						
						if (!isPlaying)
						{
							episode.updateProgressFor(track.getUri());
						}
					}
					else
					{
						episode.updateProgressFor(track.getUri());
					}
				}
				
				// Runs whenever a playlist exists, even if trackIndex yields no track.
				episode.updateMenuItems();
			}
		}
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		episode.cacheServiceBound = false;
		episode.audioCacheService = null;		
	}
}
