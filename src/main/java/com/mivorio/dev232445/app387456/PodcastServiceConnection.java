package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for the audio playback service.
 */
final class PodcastServiceConnection implements ServiceConnection {
    final Podcast9269 podcast;

    PodcastServiceConnection(Podcast9269 parent) {
        podcast = parent;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        podcast.audioService = (AudioService) binder.getService();

        podcast.audioServiceBound = true;

        if (podcast.playlist != null && podcast.audioService != null) {
            // In some scenarios the audio service is synchronized with an existing playlist.
            // If this is not the case then we will force a playlist reload on the service.
            Playlist currentPlaylist = podcast.audioService.getPlaylist();
            // A service with no playlist, or an empty one, is given ours, so it always has
            // something it can play.
            if (currentPlaylist == null || currentPlaylist.size() == 0) {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.syncPlaylist();
                podcast.audioService.setCacheEnabled(true);
            } else if (podcast.playlist.isSamePlaylist(currentPlaylist)) {
                // Adopt the matching playlist of the audio service
                podcast.playlist = currentPlaylist;

                podcast.audioService.syncPlaylist();
                podcast.audioService.setCacheEnabled(true);

                // Synchronize the adapter with the new data
                PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(currentPlaylist);
                }
            }

            // This runs after either branch, and also when the service holds some other playlist,
            // which is left alone.
            podcast.cacheLoadTask = new CacheSyncTask(podcast);
            podcast.cacheLoadTask.execute();

            // On the first load we may want to do some additional work here
            if (podcast.firstLoad == true) {
                if (podcast.audioService.isStopped() || (podcast.audioService.isPaused()
                        && !podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist()))) {
                    podcast.playTrack(0);
                }
                podcast.firstLoad = false;
            }
        }

        // The menu is rebuilt even when the service or the playlist is null, so the menu items
        // match the bind state.
        podcast.invalidateOptionsMenu();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        podcast.audioServiceBound = false;
    }
}
