/*
 * Binds the podcast list screen to the audio service. On connect it adopts the service's playlist
 * when it is the same one, installs the screen's playlist when the service has none, and otherwise
 * leaves the service untouched. Caching is enabled in the first two cases. It then starts the
 * cache load task and, on the first load only, starts track 0 if the service is stopped or paused
 * on another playlist. The options menu is refreshed in every case.
 */
package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastServiceConnection2 implements ServiceConnection {
    Podcast9272 podcast;


    PodcastServiceConnection2(Podcast9272 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.podcast.audioService = (AudioService) ((ServiceBinder) binder).getService();
        // Marked bound before the null check on the service.
        this.podcast.playerBound = true;
        if (this.podcast.playlist != null && this.podcast.audioService != null) {
            Playlist servicePlaylist = this.podcast.audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                if (this.podcast.playlist.isSamePlaylist(servicePlaylist)) {
                    this.podcast.playlist = servicePlaylist;
                    this.podcast.audioService.syncPlaylist();
                    this.podcast.audioService.setCacheEnabled(true);
                    PlaylistAdapter listAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                this.podcast.audioService.setPlaylist(this.podcast.playlist);
                this.podcast.audioService.syncPlaylist();
                this.podcast.audioService.setCacheEnabled(true);
            }

            this.podcast.startCacheLoadTask();
            if (this.podcast.initialLoad) {
                if (this.podcast.audioService.isStopped() || (this.podcast.audioService.isPaused()
                        && !this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist()))) {
                    // For example, a service paused on this same playlist keeps its track instead
                    // of restarting at 0.
                    this.podcast.playTrack(0);
                }
                // Cleared even when nothing was started, so autoplay is tried only once.
                this.podcast.initialLoad = false;
            }
        }

        this.podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.podcast.playerBound = false;
    }
}
