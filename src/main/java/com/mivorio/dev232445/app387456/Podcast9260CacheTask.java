/*
 * Runs on a background thread to reconcile the cache service's per-URL records with the owning
 * screen's playlist, then refreshes the list on the UI thread if anything changed. doInBackground
 * walks the playlist items, clearing cached flags whose files are gone, starting queued downloads
 * when storage is writable, and aligning playing, streaming and paused statuses with what the
 * audio service reports. It reads the screen's playlist, audioCacheService and audioService fields
 * directly, so those must be set before execute is called. onPostExecute notifies the list adapter
 * only when the background pass returned true.
 */
package com.mivorio.dev232445.app387456;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Podcast9260CacheTask extends AsyncTask {
   /**
    * Screen whose playlist, services and list adapter the task reads and updates; set once in the
    * constructor.
    */
   final Podcast9260 podcast;

   public Podcast9260CacheTask(Podcast9260 player) {
      super();
      podcast = player;
   }

   /**
    * Empty override, so cancellation adds no work; AsyncTask calls this instead of onPostExecute
    * once the task is cancelled.
    */
   final protected void onCancelled() {
   }
   
   // Clears stale download flags and syncs the cached playback status of every playlist item.
   final protected Object doInBackground(Object params[]) {
      // Becomes true whenever a cache record is modified and is returned as the task's Boolean
      // result.
      boolean changed;
      if(podcast.playlist != null && podcast.audioCacheService != null) {
         boolean storageReadable = StorageChecker.isExternalStorageAvailable();
         boolean storageWritable = StorageChecker.isExternalStorageWritable();
         if(podcast.audioService != null) {
            // True only when the audio service is playing this screen's playlist; only then can a
            // live playback status belong to one of these items.
            boolean playlistActive = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
            AudioItem currentItem;
            // With another playlist active, the empty item is compared instead, so no item here
            // counts as current.
            if(playlistActive)
               currentItem = podcast.audioService.getCurrentItem();
            else
               currentItem = AudioItem.empty();
            int count = podcast.playlist.size();
            changed = false;
            // The loop also checks isCancelled so a cancelled task stops early; records already
            // written stay written.
            for(int index = 0; index < count && !isCancelled(); index++) {
               AudioItem item = podcast.playlist.getItem(index);
               if(item != null) {
                  String url = item.getUri();
                  boolean isCurrent = item.isSameAs(currentItem);
                  if(podcast.audioCacheService.contains(url)) {
                     CacheItem cacheitem = podcast.audioCacheService.getCacheItem(url);
                     if(cacheitem.isCached()) {
                        boolean downloading;
                        // The cached flag survives only if storage is readable and the file is on
                        // disk; otherwise it is cleared.
                        if(storageReadable && podcast.hasCachedFile(url))
                           downloading = true;
                        else
                           downloading = false;
                        if(!downloading) {
                           podcast.audioCacheService.setCached(url, false);
                           changed = true;
                        }
                     }
                     CacheStatus cachestatus = cacheitem.getStatus();
                     // Queued entries start downloading only when storage is writable and the item
                     // is remote and not a live stream.
                     if(storageWritable && cachestatus == CacheStatus.QUEUED) {
                        if(item.isRemote() && !item.getTrackType().isLiveStream())
                           podcast.audioCacheService.download(item.getUri(), false, false);
                     } else
                     if((cachestatus == CacheStatus.PLAYING || cachestatus == CacheStatus.STREAMING) && (!playlistActive || !isCurrent || !podcast.audioService.isActive())) {
                        podcast.audioCacheService.setStatus(url, CacheStatus.STOPPED);
                        changed = true;
                     }
                  }
                  // The current item's record is then overwritten from the service's live state:
                  // STREAMING or PLAYING while playing, PAUSED when paused, nothing otherwise.
                  if(playlistActive && isCurrent)
                    if(podcast.audioService.isPlaying()) {
                      if(podcast.audioService.isStreaming()) {
                         podcast.audioCacheService.setStatus(url, CacheStatus.STREAMING);
                         changed = true;
                      } else {
                         podcast.audioCacheService.setStatus(url, CacheStatus.PLAYING);
                         changed = true;
                      }
                   } else
                   if(podcast.audioService.isPaused()) {
                      podcast.audioCacheService.setStatus(url, CacheStatus.PAUSED);
                      changed = true;
                   }
               }
            }

         } else {
            // With no audio service only stale cached flags are cleared; playback statuses
            // are left alone.
            int count = podcast.playlist.size();
            changed = false;
            for(int index = 0; index < count && !isCancelled(); index++) {
               AudioItem item = podcast.playlist.getItem(index);
               if(item != null) {
                  String url = item.getUri();
                  if(podcast.audioCacheService.contains(url) && podcast.audioCacheService.getCacheItem(url).isCached()) {
                     boolean downloading;
                     if(storageReadable && podcast.hasCachedFile(url))
                        downloading = true;
                     else
                        downloading = false;
                     if(!downloading) {
                        podcast.audioCacheService.setCached(url, false);
                        changed = true;
                     }
                  }
               }
            }

         }
      } else
      if(podcast.playlist != null)
      {
         AudioCacheService cacheService = podcast.audioCacheService;
         changed = false;
      } else
      {
         changed = false;
      }
      // Boxed for onPostExecute; false whenever the playlist or cache service is missing.
      return new Boolean(changed);
   }

   final protected void onPostExecute(Object result) {
      Boolean changed = (Boolean) result;
      // Skips the refresh after cancellation or when nothing changed.
      if (!isCancelled() && changed.booleanValue()) {
         // The null check covers a screen that has no list adapter.
         BaseAdapter baseadapter = (BaseAdapter)podcast.getListAdapter();
         if(baseadapter != null)
            baseadapter.notifyDataSetChanged();
      }
   }
}
