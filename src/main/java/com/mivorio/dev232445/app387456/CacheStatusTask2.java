/*
 * Background task that reconciles the cache entry of every playlist track with storage and player
 * state, then refreshes the list if anything changed. A cached mark is dropped when external
 * storage is unavailable or the file is missing. Queued entries start downloading when storage is
 * writable, and playing or streaming marks reset to stopped unless the item is the active current
 * track. The current track then gets playing, streaming or paused from the player. Without a
 * playback service, only the cached-file check runs.
 */
package com.mivorio.dev232445.app387456;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStatusTask2 extends AsyncTask<Object, Void, Object> {
    final Podcast9262 podcast;

    public CacheStatusTask2(Podcast9262 podcast2) {
        this.podcast = podcast2;
    }

    /**
     * Runs on a worker thread and returns a Boolean that tells whether any entry was modified. The
     * loop checks isCancelled on every pass, so a cancel stops it between tracks.
     */
    protected final Object doInBackground(Object... objArr) {
        boolean changed;
        if (this.podcast.playlist != null && this.podcast.audioCacheService != null) {
            boolean storageAvailable = StorageChecker.isExternalStorageAvailable();
            boolean downloadAllowed = StorageChecker.isExternalStorageWritable();
            if (this.podcast.audioService != null) {
                // Brings the cache status of every track in line with the player's current state
                boolean samePlaylist = this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist());
                // When the playlists differ, current is the empty item. Every later use of
                // isCurrent is paired with a samePlaylist check, so its value does not matter in
                // that case.
                AudioItem current = samePlaylist ? this.podcast.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.podcast.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.podcast.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getUri();
                        boolean isCurrent = item.isSameAs(current);
                        if (this.podcast.audioCacheService.contains(id)) {
                            CacheItem cacheItem = this.podcast.audioCacheService.getCacheItem(id);
                            // A cached mark survives only when storage is available and the file
                            // exists. For example, with storage unmounted, every cached entry
                            // loses its mark.
                            if (cacheItem.isCached() && !(storageAvailable && this.podcast.hasCachedFile(id))) {
                                this.podcast.audioCacheService.setCached(id, false);
                                changed = true;
                            }
                            CacheStatus status = cacheItem.getStatus();
                            // A download starts only for a queued item that is remote and not a
                            // live stream, and only while storage is writable. Starting a download
                            // does not set changed.
                            if (downloadAllowed && status == CacheStatus.QUEUED) {
                                if (item.isRemote() && !item.getTrackType().isLiveStream()) {
                                    this.podcast.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) && (!samePlaylist || !isCurrent || !this.podcast.audioService.isActive())) {
                                this.podcast.audioCacheService.setStatus(id, CacheStatus.STOPPED);
                                changed = true;
                            }
                        }
                        // This runs after the reset above, so the current track's mark is
                        // rewritten from the live player state. When the player is neither playing
                        // nor paused, the mark keeps whatever the earlier steps left.
                        if (samePlaylist && isCurrent) {
                            if (this.podcast.audioService.isPlaying()) {
                                if (this.podcast.audioService.isStreaming()) {
                                    this.podcast.audioCacheService.setStatus(id, CacheStatus.STREAMING);
                                    changed = true;
                                } else {
                                    this.podcast.audioCacheService.setStatus(id, CacheStatus.PLAYING);
                                    changed = true;
                                }
                            } else if (this.podcast.audioService.isPaused()) {
                                this.podcast.audioCacheService.setStatus(id, CacheStatus.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                int count = this.podcast.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.podcast.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getUri();
                        if (this.podcast.audioCacheService.contains(id) && this.podcast.audioCacheService.getCacheItem(id).isCached() && !(storageAvailable && this.podcast.hasCachedFile(id))) {
                            this.podcast.audioCacheService.setCached(id, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            changed = false;
        }
        return new Boolean(changed);
    }

    protected final void onCancelled() {
    }

    /**
     * Runs on the UI thread. The adapter is notified only when the run was not cancelled and
     * reported a change.
     */
    protected final void onPostExecute(Object obj) {
        BaseAdapter listAdapter;
        boolean booleanValue = ((Boolean) obj).booleanValue();
        if (!isCancelled() && booleanValue && (listAdapter = (BaseAdapter) this.podcast.getListAdapter()) != null) {
            listAdapter.notifyDataSetChanged();
        }
    }
}
