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
        // The stream type is queried on every connect, and the value it returns is not used.
        Podcast9269.getStreamType();

        if (podcast.playlist != null && podcast.audioService != null) {
            // In some scenarios the audio service is synchronized with an existing playlist.
            // If this is not the case then we will force a playlist reload on the service.
            Playlist currentPlaylist = podcast.audioService.getPlaylist();
            // A service with no playlist, or an empty one, is given ours, so it always has
            // something it can play.
            if (currentPlaylist == null || currentPlaylist.getItemCount() == 0) {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.syncPlaylist();
                podcast.audioService.setAutoResume(Podcast9269.isAutoResumeEnabled());
            } else if (podcast.playlist.matches(currentPlaylist)) {
                // Adopt the matching playlist of the audio service
                podcast.playlist = currentPlaylist;

                podcast.audioService.syncPlaylist();
                podcast.audioService.setAutoResume(Podcast9269.isAutoResumeEnabled());
                Podcast9269.isAutoResumeEnabled();

                // Synchronize the adapter with the new data
                PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(currentPlaylist);
                }
            }

            // This runs after either branch, and also when the service holds some other playlist,
            // which is left alone.
            Podcast9269.isAutoResumeEnabled();
            Podcast9269.sendDownloadChangeNotification(podcast);

            // On the first load we may want to do some additional work here
            if (podcast.firstLoad == true) {
                Podcast9269.updateSelectionToPlayingTrack(podcast);
                Podcast9269.handleFirstLoad(podcast);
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
