package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the Podcast9266 list to the audio service. An empty service takes the list's playlist and
 * a matching one is adopted; a service busy with another playlist is left alone. Then the rows'
 * cache states are refreshed and, on the first load, the first track plays.
 */
final class Podcast9266AudioServiceConnection implements ServiceConnection {
    final Podcast9266 podcast;

    Podcast9266AudioServiceConnection(Podcast9266 podcast) {
        this.podcast = podcast;
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
        podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
        podcast.audioServiceBound = true;
        if (podcast.playlist != null && podcast.audioService != null) {
            Playlist playlist = podcast.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0) {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.syncPlaylist();
                podcast.audioService.setCacheEnabled(true);
            } else if (podcast.playlist.isSamePlaylist(playlist)) {
                // The service's instance is kept so both see later changes.
                podcast.playlist = playlist;
                podcast.audioService.syncPlaylist();
                podcast.audioService.setCacheEnabled(true);
                PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            podcast.startCacheSync();
            if (podcast.initialLoad) {
                if (podcast.audioService.isStopped() || (podcast.audioService.isPaused()
                        && !podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist()))) {
                    podcast.playTrack(0);
                }
                podcast.initialLoad = false;
            }
        }
        podcast.invalidateOptionsMenu();
    }

    public void onServiceDisconnected(ComponentName name) {
        podcast.audioServiceBound = false;
    }
}
