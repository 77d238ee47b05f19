package com.mivorio.dev232445.app387456;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass over Podcast9265's playlist that brings the cache entries in line with storage
 * and the audio service. Its result is true when any entry changed, and the list is then redrawn.
 */
final class Podcast9265CacheLoadTask extends AsyncTask
{
	final Podcast9265 podcast;

	Podcast9265CacheLoadTask(Podcast9265 podcast)
	{
		this.podcast = podcast;
	}

	protected final Object doInBackground(Object... params)
	{
		boolean changed = false;
		if ((podcast.playlist != null) && (podcast.audioCacheService != null))
		{
			AudioCacheService cache = podcast.audioCacheService;
			boolean readable = StorageChecker.isExternalStorageAvailable();
			boolean writable = StorageChecker.isExternalStorageWritable();
			// Without the audio service no track is current and play states are left alone.
			boolean inService = (podcast.audioService != null)
					&& podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
			AudioItem current = inService ? podcast.audioService.getCurrentItem() : AudioItem.empty();
			int count = podcast.playlist.size();
			for (int i = 0; (i < count) && !isCancelled(); i++)
			{
				AudioItem track = podcast.playlist.getItem(i);
				if (track == null)
				{
					continue;
				}
				String uri = track.getUri();
				boolean isCurrent = inService && track.isSameAs(current);
				if (cache.contains(uri))
				{
					CacheItem cacheItem = cache.getCacheItem(uri);
					// A cached flag whose file is gone, or cannot be read, is cleared.
					if (cacheItem.isCached() && (!readable || !podcast.cachedFileExists(uri)))
					{
						cache.setCached(uri, false);
						changed = true;
					}
					CacheStatus status = cacheItem.getStatus();
					if (podcast.audioService == null)
					{
						continue;
					}
					if (writable && (status == CacheStatus.QUEUED))
					{
						if (track.isRemote() && !track.getTrackType().isLiveStream())
						{
							cache.download(uri, false, false);
						}
					}
					else if (((status == CacheStatus.PLAYING) || (status == CacheStatus.STREAMING)) && !(isCurrent && podcast.audioService.isActive()))
					{
						cache.setStatus(uri, CacheStatus.STOPPED);
						changed = true;
					}
				}
				// The current track takes the live player state.
				if (isCurrent && podcast.audioService.isPlaying())
				{
					cache.setStatus(uri, podcast.audioService.isStreaming() ? CacheStatus.STREAMING : CacheStatus.PLAYING);
					changed = true;
				}
				else if (isCurrent && podcast.audioService.isPaused())
				{
					cache.setStatus(uri, CacheStatus.PAUSED);
					changed = true;
				}
			}
		}
		return Boolean.valueOf(changed);
	}

	protected final void onPostExecute(Object result)
	{
		// A cancelled task never redraws the list.
		if (!isCancelled() && ((Boolean)result).booleanValue())
		{
			BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}
	}
}
