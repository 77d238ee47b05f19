package com.mivorio.dev232445.app387456;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Task used to synchronize the list data with the cache service.
 */
final class CacheSyncTask extends AsyncTask {
	final Podcast9269 podcast;

    public CacheSyncTask(Podcast9269 podcastParent) {
        super();
        podcast = podcastParent;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        int i;
        boolean invalidated = false;

        // A missing playlist or cache service ends the task at once with false, so nothing is
        // redrawn.
        if (podcast.playlist == null || podcast.audioCacheService == null) {
            return new Boolean(false);
        }

        // Storage is read once before the loop, so every track is judged against the same mounted
        // and space state.
        boolean mounted = StorageChecker.isExternalStorageAvailable();
        boolean lowSpace = StorageChecker.isExternalStorageWritable();

        if (podcast.audioService != null) {
            // Synchronize the adapter data with the audio service
            boolean usingTracks = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
            // When the service plays another playlist, the empty item matches no track, so no
            // track counts as playing.
            AudioItem currentTrack = usingTracks ? podcast.audioService.getCurrentItem() : AudioItem.empty();

            int trackCount = podcast.playlist.size();
            // Each pass checks isCancelled, so a cancelled sync stops partway with the entries it
            // has already updated.
            for (i = 0; i < trackCount && isCancelled() == false; i++) {
                AudioItem track = podcast.playlist.getItem(i);

                if (track != null) {
                    String trackId = track.getUri();
                    boolean currentlyPlaying = track.isSameAs(currentTrack);

                    // Update the cache status
                    if (podcast.audioCacheService.contains(trackId)) {
                        CacheItem cacheTrack = podcast.audioCacheService.getCacheItem(trackId);

                        // If the file does not exist on disk, reset the cache entry so the
                        // track can be downloaded again.
                        if (cacheTrack.isCached() == true) {
                            // An entry is kept only when storage is mounted and its file exists;
                            // in every other case the entry is cleared so it can be downloaded
                            // again.
                            if (!(mounted && podcast.cachedFileExists(trackId))) {
                                podcast.audioCacheService.setCached(trackId, false);
                                invalidated = true;
                            }
                        }

                        // With writable storage, queued remote items that are not live streams
                        // are downloaded again.
                        CacheStatus status = cacheTrack.getStatus();
                        // The download is queued again without marking the list changed.
                        if (lowSpace == true && status == CacheStatus.QUEUED) {
                            if (track.isRemote() && !track.getTrackType().isLiveStream()) {
                                podcast.audioCacheService.download(track.getUri(), false, false);
                            }
                        } else if ((status == CacheStatus.PLAYING ||
                                        status == CacheStatus.STREAMING) &&
                                (!usingTracks || !currentlyPlaying || !podcast.audioService.isActive())) {
                            podcast.audioCacheService.setStatus(trackId, CacheStatus.STOPPED);
                            invalidated = true;
                        }
                    }

                    // You can only update the current status of the track when it is currently playing
                    if (usingTracks && currentlyPlaying) {
                        if (podcast.audioService.isPlaying()) {
                            if (podcast.audioService.isStreaming()) {
                                podcast.audioCacheService.setStatus(trackId, CacheStatus.STREAMING);
                                invalidated = true;
                            } else {
                                podcast.audioCacheService.setStatus(trackId, CacheStatus.PLAYING);
                                invalidated = true;
                            }
                        } else if (podcast.audioService.isPaused()) {
                            podcast.audioCacheService.setStatus(trackId, CacheStatus.PAUSED);
                            invalidated = true;
                        }
                    }
                }
            }
        } else {
            // Reset the cache entries whose files are missing.
            int trackCount = podcast.playlist.size();
            for (i = 0; i < trackCount && isCancelled() == false; i++) {
                AudioItem track = podcast.playlist.getItem(i);
                if (track != null) {
                    // Update the cache status
                    String trackId = track.getUri();
                    if (podcast.audioCacheService.contains(trackId)) {
                        CacheItem cacheTrack = podcast.audioCacheService.getCacheItem(trackId);

                        // If the file does not exist on disk, reset the cache entry so the
                        // track can be downloaded again.
                        if (cacheTrack.isCached() == true) {
                            if (!(mounted && podcast.cachedFileExists(trackId))) {
                                podcast.audioCacheService.setCached(trackId, false);
                                invalidated = true;
                            }
                        }
                    }
                }
            }
        }

        // Return the result
        return new Boolean(invalidated);
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Object result) {
        boolean invalidated = ((Boolean) result).booleanValue();

        // Notify the list reader when necessary
        if (isCancelled() == false && invalidated == true) {
            // Ask the adapter to render the changes
            BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
