/*
 * Background pass that checks each playlist track's cache entry against storage and playback
 * state, then repaints the list if anything changed. doInBackground reads the screen's playlist,
 * cache service and audio service. When the audio service is bound, it also queues downloads
 * again, resets stale PLAYING or STREAMING statuses and writes the live status of the service's
 * current track. The Boolean it returns tells onPostExecute whether to call notifyDataSetChanged.
 * The loop checks isCancelled before each track, so cancelling stops the pass early.
 */
package com.mivorio.dev232445.app387456;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask
{
	final Podcast9264 podcast;
	
	public CacheRefreshTask(Podcast9264 podcast)
	{
		this.podcast = podcast;
	}
	
	protected final Object doInBackground(Object ... params)
	{
		// Set on every cache flag or status write, so the UI thread repaints only after a real
		// change.
		boolean playbackStateChanged = false;
		if ((podcast.playlist != null) && (podcast.audioCacheService != null))
		{
			final boolean mediaMounted = StorageChecker.isExternalStorageAvailable();
			final boolean obbMounted = StorageChecker.isExternalStorageWritable();
			
			if (podcast.audioService != null)
			{
				boolean isInService = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
				
				// Stays AudioItem.empty() unless the service holds this same playlist; only then
				// is it replaced by the service's current item.
				AudioItem checkTrack = AudioItem.empty();
				if (isInService)
				{
					checkTrack = podcast.audioService.getCurrentItem();
				}
				
				int count = podcast.playlist.size();
				for (int i = 0; (i < count) && !isCancelled(); i++)
				{
					AudioItem track = podcast.playlist.getItem(i);
					if (track != null)
					{
						final String uri = track.getUri();
						boolean isPlaying = track.isSameAs(checkTrack);
						
						if (podcast.audioCacheService.contains(uri))
						{
							// Validate the cache item
							CacheItem cacheItem = podcast.audioCacheService.getCacheItem(uri);
							if (cacheItem.isCached())
							{
								// Clears the cached flag when external storage is unavailable or
								// the file is not downloaded. For example, unmounting media while
								// three tracks are marked cached clears all three.
								if (!mediaMounted || !podcast.isDownloaded(uri))
								{
									podcast.audioCacheService.setCached(uri, false);
									playbackStateChanged = true;
								}
							}
							
							CacheStatus status = cacheItem.getStatus();
							// While storage is writable, queued downloads of remote tracks that
							// are not live streams are queued again.
							if (obbMounted && (status == CacheStatus.QUEUED))
							{
								if (track.isRemote() && !track.getTrackType().isLiveStream())
								{
									podcast.audioCacheService.download(track.getUri(), false, false);
								}
							}
							else if ((status == CacheStatus.PLAYING) || (status == CacheStatus.STREAMING))
							{
								// A stale PLAYING or STREAMING status on a track that is not
								// current in an active service is reset to STOPPED.
								if (!isInService || !isPlaying || !podcast.audioService.isActive())
								{
									podcast.audioCacheService.setStatus(uri, CacheStatus.STOPPED);
									playbackStateChanged = true;
								}
							}
						}
						
						// Runs after the reset above, so this live status is the last one written
						// for the current track.
						if (isInService && isPlaying)
						{
							if (podcast.audioService.isPlaying())
							{
								if (podcast.audioService.isStreaming())
								{
									podcast.audioCacheService.setStatus(uri, CacheStatus.STREAMING);
									playbackStateChanged = true;
								}
								else
								{
									podcast.audioCacheService.setStatus(uri, CacheStatus.PLAYING);
									playbackStateChanged = true;
								}
							}
							else if (podcast.audioService.isPaused())
							{
								podcast.audioCacheService.setStatus(uri, CacheStatus.PAUSED);
								playbackStateChanged = true;
							}
						}
					}
				}
			}
			else
			{
				// Without an audio service only the cached flags are checked; statuses are left as
				// they are.
				int count = podcast.playlist.size();
				for (int i = 0; (i < count) && !isCancelled(); i++)
				{
					AudioItem track = podcast.playlist.getItem(i);
					if (track != null)
					{
						final String uri = track.getUri();
						
						if (podcast.audioCacheService.contains(uri))
						{
							CacheItem cacheItem = podcast.audioCacheService.getCacheItem(uri);
							if (cacheItem.isCached())
							{
								if (!mediaMounted || !podcast.isDownloaded(uri))
								{
									podcast.audioCacheService.setCached(uri, false);
									playbackStateChanged = true;
								}
							}
						}
					}
				}
			}
		}
		else if (podcast.playlist != null)
		{
			// Nothing to update without the cache service
		}
		
		// Boxed because the raw AsyncTask returns an Object to onPostExecute.
		return new Boolean(playbackStateChanged);
	}
	
	protected final void onCancelled()
	{
		
	}
	
	protected final void onPostExecute(Object result)
	{
		boolean playbackStateChanged = ((Boolean) result).booleanValue();
		
		// No repaint after cancellation or when the pass wrote nothing.
		if (!isCancelled() && playbackStateChanged)
		{
			BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}
	}
	
}
