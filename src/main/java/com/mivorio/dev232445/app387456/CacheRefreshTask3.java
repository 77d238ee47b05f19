package com.mivorio.dev232445.app387456;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings cache entries in line with the player. It returns whether anything
 * changed, so the list is redrawn only then.
 */
final class CacheRefreshTask3 extends AsyncTask
{
	final Podcast9270 podcast;

	public CacheRefreshTask3(Podcast9270 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	protected final Object doInBackground(Object[] params)
	{
		// Without a playlist or a cache service there is nothing to check, so the result is false.
		if (podcast.playlist == null || podcast.audioCacheService == null)
			return new Boolean(false);

		// Check storage availability and status
		boolean storageAvailable;
		boolean storageWrite;
		// Both checks are read once, before the loop, so every item is judged by the same storage
		// state.
		storageAvailable = StorageChecker.isExternalStorageAvailable();
		storageWrite = StorageChecker.isExternalStorageWritable();

		// Check playlist status
		boolean isPlaylistPlaying;
		AudioItem playingTrack;

		boolean itemChanged = false;
		// With a player bound, entries are also synced to its state. Without one, only cached
		// entries whose files are gone are unmarked.
		if (podcast.audioService != null)
		{
			isPlaylistPlaying = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
			// An empty item never matches, so no entry counts as current when another playlist is
			// playing.
			if (isPlaylistPlaying)
				playingTrack = podcast.audioService.getCurrentItem();
			else
				playingTrack = AudioItem.empty();

			// Update cache states to match player
			int playlistSize = podcast.playlist.size();
			for (int playlistPosition = 0; playlistPosition < playlistSize; playlistPosition++)
			{
				// Stop if task is cancelled
				if (isCancelled())
					break;

				AudioItem item = podcast.playlist.getItem(playlistPosition);
				if (item != null)
				{
					// Handle some items
					String uri = item.getUri();
					boolean isCurrent = item.isSameAs(playingTrack);

					// Check current item
					if (podcast.audioCacheService.contains(uri))
					{
						CacheItem cacheItem = podcast.audioCacheService.getCacheItem(uri);

						// Check if a cached entry still has its file
						if (cacheItem.isCached())
						{
							boolean mustKeep = false;
							if (storageAvailable)
								mustKeep = podcast.isCachedFileAvailable(uri);

							// Unmark the entry if the file is gone
							if (!mustKeep)
							{
								// Unmark this item and update display
								podcast.audioCacheService.setCached(uri, false);
								itemChanged = true;
							}
						}

						// Check cache status
						CacheStatus cacheStatus = cacheItem.getStatus();

						// Queued entries start caching only when storage is writable. Otherwise
						// they fall through to the stop check.
						if (!storageWrite || cacheStatus != CacheStatus.QUEUED)
						{
							// Check for playing or streaming items
							if (cacheStatus == CacheStatus.PLAYING || cacheStatus == CacheStatus.STREAMING)
							{
								// Check if playlist is playing this item
								if (!isPlaylistPlaying || !isCurrent || !podcast.audioService.isActive())
								{
									// Playlist is not playing this item, stop it
									podcast.audioCacheService.setStatus(uri, CacheStatus.STOPPED);
									itemChanged = true;
								}
							}
						}
						else
						{
							// Queued item found while storage is writable,
							// start caching if the item can be cached
							if (item.isRemote())
							{
								// Only if it is not a live stream
								if (!item.getTrackType().isLiveStream())
								{
									podcast.audioCacheService.download(item.getUri(), false, false);
								}
							}
						}
					}

					// Check if this item is current
					if (isPlaylistPlaying && isCurrent)
					{
						// Check if player is running
						if (podcast.audioService.isPlaying())
						{
							// Check if we are streaming
							if (podcast.audioService.isStreaming())
							{
								// Update current item
								podcast.audioCacheService.setStatus(uri, CacheStatus.STREAMING);
								itemChanged = true;
							}
							else
							{
								// Update current item
								podcast.audioCacheService.setStatus(uri, CacheStatus.PLAYING);
								itemChanged = true;
							}
						}
						else if (podcast.audioService.isPaused())
						{
							// Update current item
							podcast.audioCacheService.setStatus(uri, CacheStatus.PAUSED);
							itemChanged = true;
						}
					}
				}
			}
		}
		else
		{
			// Update cache states to match player
			int playlistSize = podcast.playlist.size();
			for (int playlistPosition = 0; playlistPosition < playlistSize; playlistPosition++)
			{
				// Stop if task is cancelled
				if (isCancelled())
					break;

				AudioItem item = podcast.playlist.getItem(playlistPosition);
				if (item != null)
				{
					// Handle some items
					String uri = item.getUri();

					// Check current item
					if (podcast.audioCacheService.contains(uri))
					{
						CacheItem cacheItem = podcast.audioCacheService.getCacheItem(uri);

						// Check if a cached entry still has its file
						if (cacheItem.isCached())
						{
							boolean mustKeep = false;
							if (storageAvailable)
								mustKeep = podcast.isCachedFileAvailable(uri);

							// Unmark the entry if the file is gone
							if (!mustKeep)
							{
								// Unmark this item and update display
								podcast.audioCacheService.setCached(uri, false);
								itemChanged = true;
							}
						}
					}
				}
			}
		}

		return new Boolean(itemChanged);
	}

	@Override
	protected final void onCancelled()
	{
	}

	@Override
	protected final void onPostExecute(Object dataObject)
	{
		Boolean itemUpdated = (Boolean)dataObject;
		// If the task was cancelled, the list is not redrawn, even when items changed.
		if (!isCancelled())
		{
			if (itemUpdated)
			{
				BaseAdapter	listAdapter = (BaseAdapter)podcast.getListAdapter();
				if (listAdapter != null)
					listAdapter.notifyDataSetChanged();
			}
		}
	}
}
