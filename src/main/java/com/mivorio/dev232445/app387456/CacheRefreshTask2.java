/*
 * Reconciles the playlist screen's cache entries with the disk and with the audio service, off the
 * UI thread. The list is refreshed only if an entry changed. For each track, cached entries whose
 * file is missing are uncached. Queued remote non-live tracks are downloaded when storage is
 * writable. Stale playing or streaming statuses are reset to stopped. The track the service is on
 * then gets its live status. onPostExecute turns the boolean result into a notifyDataSetChanged
 * call.
 */
package com.mivorio.dev232445.app387456;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask2 extends AsyncTask
{
	final Podcast9268 podcast;

	public CacheRefreshTask2(Podcast9268 podcast) {
		super();
		this.podcast = podcast;
	}

	protected Object doInBackground(Object ... params)
	{
		boolean changes = false;

		if(podcast.playlist != null && podcast.audioCacheService != null)
		{
			boolean hasExt = StorageChecker.isExternalStorageAvailable();
			boolean canWrite = StorageChecker.isExternalStorageWritable();

			if(podcast.audioService != null)
			{
				// When the service holds another playlist, currentItem is AudioItem.empty(). The
				// later checks also require tracking, so no track here gets a live status.
				boolean tracking = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
				AudioItem currentItem = (tracking ? podcast.audioService.getCurrentItem() : AudioItem.empty());

				int count = podcast.playlist.size();
				// isCancelled is checked on each pass, so a cancelled task stops part way. Changes
				// already made stay in the cache service.
				for(int i = 0; i < count && !isCancelled(); i++)
				{
					AudioItem track = podcast.playlist.getItem(i);
					if(track != null)
					{
						String uri = track.getUri();
						boolean sameTrack = track.isSameAs(currentItem);

						if(podcast.audioCacheService.contains(uri))
						{
							CacheItem ci = podcast.audioCacheService.getCacheItem(uri);

							if (ci.isCached()) {
								// Without external storage the file counts as missing, so any
								// cached entry is uncached when hasExt is false.
								boolean fileExists = (hasExt && Podcast9268.isDownloadedFileOnDisk(podcast, uri));
								if (!fileExists) {
									podcast.audioCacheService.setCached(uri, false);
									changes = true;
								}
							}

							CacheStatus status = ci.getStatus();
							if(canWrite && status == CacheStatus.QUEUED)
							{
								if(track.isRemote())
								{
									if(!track.getTrackType().isLiveStream())
									{
										podcast.audioCacheService.download(track.getUri(), false, false);
									}
								}
							}
							else if (status == CacheStatus.PLAYING
									|| status == CacheStatus.STREAMING) {
								// A playing or streaming status left on a track the service is not
								// actively on is reset to stopped.
								if ((!tracking) || (!sameTrack) || (!podcast.audioService.isActive())) {
									podcast.audioCacheService.setStatus(uri,
											CacheStatus.STOPPED);
									changes = true;
								}
							}
						}

						// This runs after the reset above, so for the track the service is on, the
						// service's live state is what remains.
						if(tracking && sameTrack)
						{
							if(podcast.audioService.isPlaying())
							{
								if(podcast.audioService.isStreaming())
								{
									podcast.audioCacheService.setStatus(uri, CacheStatus.STREAMING);
									changes = true;
								}
								else
								{
									podcast.audioCacheService.setStatus(uri, CacheStatus.PLAYING);
									changes = true;
								}
							}
							else if(podcast.audioService.isPaused())
							{
								podcast.audioCacheService.setStatus(uri, CacheStatus.PAUSED);
								changes = true;
							}
						}
					}
				}
			}
			else
			{
				// With no audio service only the missing-file check runs, and statuses are left as
				// they are.
				int count = podcast.playlist.size();
				for (int i = 0; i < count && !isCancelled(); i++) {
					AudioItem track = podcast.playlist.getItem(i);
					if (track != null) {
						String uri = track.getUri();
						if (podcast.audioCacheService.contains(uri)) {
							CacheItem ci = podcast.audioCacheService.getCacheItem(uri);
							if(ci.isCached() && !(hasExt && Podcast9268.isDownloadedFileOnDisk(podcast, uri)))
							{
								//handle the case where an item is in the cache, but its file is missing
								podcast.audioCacheService.setCached(uri, false);
								changes = true;
							}
						}
					}
				}
			}
		}
		
		// changes is true after any setCached or setStatus call, even one that wrote the value
		// already held.
		return new Boolean(changes);
	}

	protected void onCancelled() {
	}

	@Override
	protected void onPostExecute(Object result) {
		Boolean changes = (Boolean) result;
		// A task cancelled after its background work finishes does not touch the adapter.
		if(!isCancelled() && changes)
		{
			BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
       		if (adapter != null) {
       			adapter.notifyDataSetChanged();
       		}
		}
	}
}
