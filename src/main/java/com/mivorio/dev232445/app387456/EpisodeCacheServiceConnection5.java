package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service for the episode screen and restores the track's status and saved
 * progress.
 */
final class EpisodeCacheServiceConnection5 implements ServiceConnection
{
	final Podcast9270_Episode episode;

	EpisodeCacheServiceConnection5(Podcast9270_Episode episode)
	{
		this.episode = episode;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service)
	{
		// We've bound to AudioCacheService, cast the IBinder and get the
		// AudioCacheService instance
		ServiceBinder binder = (ServiceBinder)service;
		episode.audioCache = (AudioCacheService)binder.getService();
		episode.cacheBound = true;

		if (episode.audioCache != null)
		{
			// Attach cache store to this activity
			episode.audioCache.loadCache("Podcast9270_cache.dat");

			// Ensure there is a playlist to check
			if (episode.playlist != null)
			{
				// Restore item using cache items
				AudioItem item = episode.playlist.getItem(episode.currentTrack);
				if (item != null)
				{
					// Check cache status
					String uri = item.getUri();
					// The status is refreshed before progress is restored.
					episode.refreshStatus(uri);

					// Restore progress based on fixed or streaming operation
					if (episode.audioService != null)
					{
						// Determine if playlist is attached to service
						boolean playlistAttached = false;
						boolean trackAttached = false;

						if (episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()))
							playlistAttached = true;

						// Check if this track is the one in the service
						if (playlistAttached)
						{
							if (episode.audioService.getTrackIndex() == episode.currentTrack)
								trackAttached = true;
						}

						// Do not restore progress if this track is the one
						// in the service
						if (!trackAttached)
							episode.restoreProgress(uri);
					}
					else
					{
						// Service can not be attached, restore progress
						episode.restoreProgress(uri);
					}
				}

				// Update button status
				episode.updateOptionsMenu();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		episode.cacheBound = false;
		episode.audioCache = null;
	}
}
