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

        // Set storage file name
        podcast.audioCacheService.setStorageFile("Podcast9267_cache.dat");

        // Auto play is turned on only when the service already holds this screen's playlist, so
        // binding the cache never starts another screen's list. The adapter then reads cache
        // states from this service.
        Podcast9267.getRepeatMode();

        // Check for valid audio service and playlist
        if ((podcast.audioService != null) &&
            (podcast.playlist != null) &&
            podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) {
            // Enable auto play
            podcast.audioService.setAutoPlay(true);
        }

        // Get the list adapter
        PodcastListAdapter adapter = (PodcastListAdapter)podcast.getListAdapter();

        // Check for null adapter
        if (adapter != null) {
            // Set the cache store
            adapter.setCacheStore(podcast.audioCacheService);
        }

        // Update the views
        Podcast9267.updateServiceUi(podcast);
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
        Podcast9267.clearCacheState(podcast);

        // The screen's cache state is cleared before the adapter loses its store, so no row keeps
        // showing a state from the disconnected service.
        Podcast9267.getRepeatMode();

        // Get the list adapter
        PodcastListAdapter adapter = (PodcastListAdapter)podcast.getListAdapter();

        // Check for null adapter
        if (adapter != null) {
            // Clear the cache store
            adapter.setCacheStore((CacheStore)null);
        }
    }
}
