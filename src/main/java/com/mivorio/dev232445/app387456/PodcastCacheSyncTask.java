package com.mivorio.dev232445.app387456;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Runs on a worker thread and walks the playlist, bringing each item's cache record in line with
 * the storage state and the audio service. The Boolean result tells onPostExecute whether any
 * record changed, so the list is redrawn only when needed.
 */
final class PodcastCacheSyncTask extends AsyncTask {
    /**
     * The activity's playlist and service fields are read from the background thread here, not
     * from the UI thread.
     */
    private final Podcast9266 podcast;

    /**
     * @param podcast The parent activity.
     */
    public PodcastCacheSyncTask(Podcast9266 podcast)
    {
        super();

        // Save the activity reference
        this.podcast = podcast;
    }

    /**
     * Synchronizes the cache states of the playlist items.
     *
     * @param params Unused.
     *
     * @return True to update view or false not to.
     */
    protected final Object doInBackground(Object[] params) {
        // Determine if the view should be updated
        boolean refresh = false;

        // Check for valid playlist and cache service
        if ((podcast.playlist != null) &&
            (podcast.audioCacheService != null)) {
            // While storage is unavailable, retain stays false and isDownloaded is never called.
            // Every complete cached item then has its cached flag cleared.
            boolean retain = false;

            // Check for active storage
            if (StorageChecker.isExternalStorageAvailable()) {
                // Set flag
                retain = true;
            }

            // Check for writable storage
            boolean writable = StorageChecker.isExternalStorageWritable();

            // Check for an active play list
            if (podcast.audioService != null) {
                // Check for active playlist
                boolean isPlaylistActive = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());

                // Check for currently playing podcast
                AudioItem currentItem;

                // Check for active playlist
                if (isPlaylistActive) {
                    // Get the current item
                    currentItem = podcast.audioService.getCurrentItem();
                }
                else {
                    // If the service holds a different playlist, an empty item is compared
                    // instead. isCurrent is only used together with isPlaylistActive, so a match
                    // against it has no effect.
                    currentItem = AudioItem.empty();
                }

                // Get the number of items
                int numItems = podcast.playlist.size();
                // The size is read once, and null items are skipped. isCancelled is checked before
                // each item, so a cancelled task stops between items and keeps the changes already
                // written.
                int count = 0;

                // Loop through all items
                while ((count < numItems) && !isCancelled()) {
                    // Set the current item
                    AudioItem item = podcast.playlist.getItem(count);

                    // Check for item
                    if (item != null) {
                        // Get the item ID
                        String itemId = item.getUri();

                        // Check for current item
                        boolean isCurrent = item.isSameAs(currentItem);

                        // Check for item in the cache
                        if (podcast.audioCacheService.contains(itemId)) {
                            // Get the cache item
                            CacheItem cacheItem = podcast.audioCacheService.getCacheItem(itemId);

                            // Check for cached item
                            if (cacheItem.isCached()) {
                                // Check for active item
                                boolean active = false;

                                // Check for active item
                                if (retain) {
                                    // Check for active item
                                    active = podcast.isDownloaded(itemId);
                                }

                                // Check for inactive item
                                if (!active) {
                                    // Clear the cached flag
                                    podcast.audioCacheService.setCached(itemId, false);

                                    // Set refresh flag
                                    refresh = true;
                                }
                            }

                            // Get the item state
                            CacheStatus cacheState = cacheItem.getStatus();

                            // Check for writable storage and queued item
                            if (writable && (cacheState == CacheStatus.QUEUED)) {
                                // Check for downloadable item
                                if (item.isRemote()) {
                                    // Check for non-streamable source
                                    if (!item.getTrackType().isLiveStream()) {
                                        // Queue the download again
                                        podcast.audioCacheService.download(item.getUri(), false, false);
                                    }
                                }
                            }
                            else {
                                // Check for playing/streaming item
                                if ((cacheState == CacheStatus.PLAYING) ||
                                    (cacheState == CacheStatus.STREAMING)) {
                                    // Check for current item
                                    if (!isPlaylistActive ||
                                        !isCurrent ||
                                        !podcast.audioService.isActive()) {
                                        // Stop the item
                                        podcast.audioCacheService.setStatus(itemId, CacheStatus.STOPPED);

                                        // Set refresh flag
                                        refresh = true;
                                    }
                                }
                            }
                        }

                        // Check for current play list
                        if (isPlaylistActive &&
                            isCurrent) {
                            // Check for playing
                            if (podcast.audioService.isPlaying()) {
                                // Check for streaming item
                                if (podcast.audioService.isStreaming()) {
                                    // Set streaming state
                                    podcast.audioCacheService.setStatus(itemId, CacheStatus.STREAMING);

                                    // Set refresh flag
                                    refresh = true;
                                }
                                else {
                                    // Set playing state
                                    podcast.audioCacheService.setStatus(itemId, CacheStatus.PLAYING);

                                    // Set refresh flag
                                    refresh = true;
                                }
                            }
                            else if (podcast.audioService.isPaused()) {
                                // Set paused state
                                podcast.audioCacheService.setStatus(itemId, CacheStatus.PAUSED);

                                // Set refresh flag
                                refresh = true;
                            }
                        }
                    }

                    // Update count
                    count++;
                }
            }
            else {
                // Get the number of items
                int numItems = podcast.playlist.size();
                // Without a bound audio service nothing here can be playing, so this pass only
                // clears cached flags and leaves the stored play states as they are.
                int count = 0;

                // Loop through all items
                while ((count < numItems) && !isCancelled()) {
                    // Set the current item
                    AudioItem item = podcast.playlist.getItem(count);

                    // Check for item
                    if (item != null) {
                        // Get the item ID
                        String itemId = item.getUri();

                        // Check for item in the cache
                        if (podcast.audioCacheService.contains(itemId)) {
                            // Get the cache item
                            CacheItem cacheItem = podcast.audioCacheService.getCacheItem(itemId);

                            // Check for cached item
                            if (cacheItem.isCached()) {
                                // Check for active item
                                boolean active = false;

                                // Check for active item
                                if (retain) {
                                    // Check for active item
                                    active = podcast.isDownloaded(itemId);
                                }

                                // Check for inactive item
                                if (!active) {
                                    // Clear the cached flag
                                    podcast.audioCacheService.setCached(itemId, false);

                                    // Set refresh flag
                                    refresh = true;
                                }
                            }
                        }
                    }

                    // Update count
                    count++;
                }
            }
        }
        else {
            // Check if the playlist exists
            if (podcast.playlist != null) {
                // Get the cache
                AudioCacheService cache = podcast.audioCacheService;
            }
        }

        // Return refresh flag
        return new Boolean(refresh);
    }

    /**
     * Update the UI if there was a change.
     *
     * @param result True to update view or false not to.
     */
    protected void onPostExecute(Object result) {
        // Get the refresh state
        Boolean refresh = (Boolean)result;

        // Refresh the UI if there was a change
        if (!isCancelled() &&
            (refresh.booleanValue() == true)) {
            // Get the list adapter
            BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();

            // Check for null adapter
            if (adapter != null) {
                // Notify adapter
                adapter.notifyDataSetChanged();
            }
        }
    }

    protected void onCancelled() {
    }
}
