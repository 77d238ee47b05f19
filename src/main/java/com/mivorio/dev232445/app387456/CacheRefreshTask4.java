/*
 * Reconciles, on a background thread, the audio cache service's entries for each playlist item
 * with what is on disk and with what the audio service is playing, then refreshes the list.
 * doInBackground walks the playlist and clears the cached flag where the file is gone or storage
 * is unavailable. It also re-queues queued downloads and writes PLAYING, STREAMING, PAUSED or
 * STOPPED statuses, then reports whether anything changed. onPostExecute runs on the UI thread and
 * calls notifyDataSetChanged only when the task was not cancelled and the result is true. All
 * state is read from and written to the shared Podcast9272 instance.
 */
package com.mivorio.dev232445.app387456;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask4 extends AsyncTask {
    /**
     * Activity whose playlist, services and list adapter the task reads and updates for its whole
     * run.
     */
    Podcast9272 podcast;

    public CacheRefreshTask4(Podcast9272 podcast) {
        this.podcast = podcast;
    }

    // Brings the cache flags and playback states of the playlist's items in line with the services.
    @Override
    protected final Object doInBackground(Object[] params) {
        // Stays false unless a setCached or setStatus call is made, and that decides whether the
        // list is redrawn.
        boolean changed = false;
        // Without both a playlist and a cache service there is nothing to reconcile, and the task
        // returns false.
        if (this.podcast.playlist != null && this.podcast.audioCacheService != null) {
            // Both checks are read once before the loop, so every item is judged against the same
            // storage state. Readable storage gates the on-disk check, and writable storage gates
            // re-queued downloads.
            boolean storageAvailable = StorageChecker.isExternalStorageAvailable();
            boolean downloadAllowed = StorageChecker.isExternalStorageWritable();
            AudioItem item;
            boolean onServicePlaylist;
            int count;
            // With an audio service bound, statuses are also matched to playback; otherwise only
            // the cached flags are checked.
            if (this.podcast.audioService != null) {
                onServicePlaylist = this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist());
                // When the service plays another playlist, each entry is compared against
                // AudioItem.empty() instead of the service's current item.
                if (onServicePlaylist) {
                    item = this.podcast.audioService.getCurrentItem();
                } else {
                    item = AudioItem.empty();
                }

                count = this.podcast.playlist.size();

                // Checked on each pass, so a cancel stops the walk early; changes already made
                // stay in place.
                for (int i = 0; i < count && !this.isCancelled(); ++i) {
                    AudioItem entry = this.podcast.playlist.getItem(i);
                    // Null entries are skipped.
                    if (entry != null) {
                        String url = entry.getUri();
                        boolean isCurrent;
                        if (entry.isSameAs(item)) {
                            isCurrent = true;
                        } else {
                            isCurrent = false;
                        }

                        // Only URLs the cache service knows get cache and status work; entries it
                        // does not know still reach the playback step below.
                        if (this.podcast.audioCacheService.contains(url)) {
                            CacheItem cacheItem = this.podcast.audioCacheService.getCacheItem(url);
                            if (cacheItem.isCached()) {
                                boolean fileAvailable;
                                // A cached entry is kept only if storage is available and the file
                                // exists. For example, with storage unmounted, fileAvailable is
                                // false without touching the disk, and the flag is cleared.
                                if (storageAvailable && this.podcast.isCachedFileOnDisk(url)) {
                                    fileAvailable = true;
                                } else {
                                    fileAvailable = false;
                                }

                                if (!fileAvailable) {
                                    this.podcast.audioCacheService.setCached(url, false);
                                    changed = true;
                                }
                            }

                            CacheStatus status = cacheItem.getStatus();
                            // Queued entries are re-queued only when downloads are allowed, the
                            // item is remote and not a live stream.
                            if (downloadAllowed && status == CacheStatus.QUEUED) {
                                if (entry.isRemote() && !entry.getTrackType().isLiveStream()) {
                                    this.podcast.audioCacheService.download(entry.getUri(), false, false);
                                }
                            } else if ((status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) && (!onServicePlaylist || !isCurrent || !this.podcast.audioService.isActive())) {
                                this.podcast.audioCacheService.setStatus(url, CacheStatus.STOPPED);
                                changed = true;
                            }
                        }

                        // The current item then gets its live status, which overwrites a STOPPED
                        // written just above; when the service is neither playing nor paused,
                        // nothing is written.
                        if (onServicePlaylist && isCurrent) {
                            if (this.podcast.audioService.isPlaying()) {
                                if (this.podcast.audioService.isStreaming()) {
                                    this.podcast.audioCacheService.setStatus(url, CacheStatus.STREAMING);
                                    changed = true;
                                } else {
                                    this.podcast.audioCacheService.setStatus(url, CacheStatus.PLAYING);
                                    changed = true;
                                }
                            } else if (this.podcast.audioService.isPaused()) {
                                this.podcast.audioCacheService.setStatus(url, CacheStatus.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service, only the cached flags are checked, using the same storage
                // test as above.
                count = this.podcast.playlist.size();

                for (int i = 0; i < count && !this.isCancelled(); ++i) {
                    item = this.podcast.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        if (this.podcast.audioCacheService.contains(url) && this.podcast.audioCacheService.getCacheItem(url).isCached()) {
                            boolean fileAvailable;
                            if (storageAvailable && this.podcast.isCachedFileOnDisk(url)) {
                                fileAvailable = true;
                            } else {
                                fileAvailable = false;
                            }

                            if (!fileAvailable) {
                                this.podcast.audioCacheService.setCached(url, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        } else {
            if (this.podcast.playlist != null) {
                AudioCacheService service = this.podcast.audioCacheService;
            }

            changed = false;
        }

        // Boxed so that onPostExecute can unbox it; the result is never null.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // Skipped after cancellation and when nothing changed, which avoids a needless redraw; a
        // null adapter is tolerated.
        if (!this.isCancelled() && changed) {
            BaseAdapter listAdapter = (BaseAdapter) this.podcast.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
