package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for the audio cache service.
 *
 */
final class PodcastCacheServiceConnection
    implements ServiceConnection {
    /** The parent activity. */
    private final Podcast9267 podcast;

    /**
     * Creates a new service connection.
     *
     * @param podcast The parent activity.
     */
    PodcastCacheServiceConnection(Podcast9267 podcast) {
        // Store the parent reference.
        this.podcast = podcast;
    }

    /**
     * Called by the platform when the service
     * has been connected.
     *
     * @param name The connected audio player cache.
     * @param service The bound audio player cache object.
     */
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Get the audio player cache object
        podcast.audioCacheService = (AudioCacheService) ((AudioBinder)service).getService();

        // Set flag
        podcast.audioCacheBound = true;

        // Load this screen's cache file
        podcast.audioCacheService.loadCache("Podcast9267_cache.dat");

        // The player may use the cache only when it already holds this screen's playlist, so
        // binding the cache never changes another screen's list. The adapter then reads cache
        // states from this service.

        // Check for valid audio service and playlist
        if ((podcast.audioService != null) &&
            (podcast.playlist != null) &&
            podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) {
            // Enable the cache
            podcast.audioService.setCacheEnabled(true);
        }

        // Get the list adapter
        PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();

        // Check for null adapter
        if (adapter != null) {
            // Set the cache store
            adapter.setCacheStore(podcast.audioCacheService);
        }

        // Update the cache states of the rows
        podcast.cacheLoadTask = new PodcastCacheRefreshTask(podcast);
        podcast.cacheLoadTask.execute();
    }

    /**
     * Called by the platform when the service
     * has been disconnected.
     *
     * @param name The disconnected audio player cache.
     */
    public void onServiceDisconnected(ComponentName name) {
        // Clear the bound flag
        podcast.audioCacheBound = false;

        // Clear cache status
        podcast.audioCacheService = null;

        // The screen's cache state is cleared before the adapter loses its store, so no row keeps
        // showing a state from the disconnected service.

        // Get the list adapter
        PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();

        // Check for null adapter
        if (adapter != null) {
            // Clear the cache store
            adapter.setCacheStore((CacheStore)null);
        }
    }
}
