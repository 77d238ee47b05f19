package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On connection it adopts an equivalent service playlist, or loads its own when the service has
 * none, then syncs the service with it and lets it use the cache. A different nonempty service
 * playlist is left untouched. The UI is refreshed and the first-load steps run only when both the
 * playlist and the service exist. On disconnection only the bound flag is cleared; audioService
 * keeps its last reference.
 */
final class PodcastAudioServiceConnection implements ServiceConnection {
    
    final Podcast9267 podcast;
    
    PodcastAudioServiceConnection(Podcast9267 podcast) {
        super();
        this.podcast = podcast;
    }
    
    /**
     * Called by the platform when the service
     * has been connected.
     *
     * @param name    The connected audio player.
     * @param service The bound audio player object.
     */
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Get the audio player object
        podcast.audioService = (AudioService) ((AudioBinder) service).getService();
        // Set flag
        podcast.serviceBound = true;
        // Check for valid playlist
        if ((podcast.playlist != null) &&
                (podcast.audioService != null)) {
            // Get the service's current play list
            Playlist playlist = podcast.audioService.getPlaylist();
            // Check for null/empty play list
            if ((playlist != null) && (playlist.size() != 0)) {
                // Check for same play list
                if (podcast.playlist.isSamePlaylist(playlist)) {
                    // Override current playlist
                    podcast.playlist = playlist;
                    // Sync the service with it
                    podcast.audioService.syncPlaylist();
                    // Let the service use the cache
                    podcast.audioService.setCacheEnabled(true);
                    // Get the list adapter
                    PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
                    // Check for null adapter
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            } else {
                // Set the play list
                podcast.audioService.setPlaylist(podcast.playlist);
                // Sync the service with it
                podcast.audioService.syncPlaylist();
                // Let the service use the cache
                podcast.audioService.setCacheEnabled(true);
            }
            // Update the cache states of the rows
            podcast.cacheLoadTask = new PodcastCacheRefreshTask(podcast);
            podcast.cacheLoadTask.execute();
            // Check for first load
            if (podcast.firstLoad) {
                // Start playing the first track
                if (podcast.audioService.isStopped() || (podcast.audioService.isPaused()
                        && !podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist()))) {
                    podcast.playTrack(0);
                }
                podcast.firstLoad = false;
            }
        }
        // Update menu
        podcast.invalidateOptionsMenu();
    }

    /**
     * Called by the platform when the service
     * has been disconnected.
     *
     * @param name The disconnected audio player.
     */
    public void onServiceDisconnected(ComponentName name) {
        // Clear the bound flag
        podcast.serviceBound = false;
    }
}
