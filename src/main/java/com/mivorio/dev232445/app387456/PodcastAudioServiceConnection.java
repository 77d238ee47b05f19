package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On connection it adopts an equivalent service playlist, or loads its own when the service has
 * none, then plays and applies the repeat mode. A different nonempty service playlist is left
 * untouched. The UI is refreshed and the first-load steps run only when both the playlist and the
 * service exist. On disconnection only the bound flag is cleared; audioService keeps its last
 * reference.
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
        // Refresh the connections
        Podcast9267.refreshConnections();
        // Check for valid playlist
        if ((podcast.playlist != null) &&
                (podcast.audioService != null)) {
            // Get the service's current play list
            Playlist playlist = podcast.audioService.getPlaylist();
            // Check for null/empty play list
            if ((playlist != null) && (playlist.size() != 0)) {
                // Check for same play list
                if (podcast.playlist.isSameAs(playlist)) {
                    // Override current playlist
                    podcast.playlist = playlist;
                    // Start playback
                    podcast.audioService.play();
                    // Set the repeat mode
                    podcast.audioService.setRepeatMode(Podcast9267.getRepeatMode());
                    Podcast9267.getRepeatMode();
                    // Get the list adapter
                    PodcastListAdapter adapter = (PodcastListAdapter) podcast.getListAdapter();
                    // Check for null adapter
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            } else {
                // Set the play list
                podcast.audioService.setPlaylist(podcast.playlist);
                // Start playback
                podcast.audioService.play();
                // Set the repeat mode
                podcast.audioService.setRepeatMode(Podcast9267.getRepeatMode());
            }
            Podcast9267.getRepeatMode();
            // Update the views
            Podcast9267.updateServiceUi(podcast);
            // Check for first load
            if (podcast.firstLoad) {
                // Perform initial load
                Podcast9267.loadInitialState(podcast);
                // Start playing
                Podcast9267.startInitialPlayback(podcast);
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
