/*
 * Connects the playlist screen to the playback service and aligns the playlists. An empty service
 * list takes this screen's list, a matching one replaces the screen's own and is given to the
 * adapter, and any other list is left running. In the first two cases the service is synced and
 * caching is enabled. Cache loading then starts, and on the first load the first track may play.
 */
package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection implements ServiceConnection {
    final Podcast9263 podcast;

    PlaylistServiceConnection(Podcast9263 podcast2) {
        this.podcast = podcast2;
    }

    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.podcast.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.podcast.serviceBound = true;
        if (this.podcast.playlist != null && this.podcast.audioService != null) {
            Playlist current = this.podcast.audioService.getPlaylist();
            if (current == null || current.size() == 0) {
                this.podcast.audioService.setPlaylist(this.podcast.playlist);
                this.podcast.audioService.syncPlaylist();
                this.podcast.audioService.setCacheEnabled(true);
            } else if (this.podcast.playlist.isSamePlaylist(current)) {
                this.podcast.playlist = current;
                this.podcast.audioService.syncPlaylist();
                this.podcast.audioService.setCacheEnabled(true);
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(current);
                }
            }
            // Cache loading starts whatever the playlist outcome, as long as both the playlist and
            // the service exist.
            this.podcast.startCacheLoad();
            // On the first load, track 0 plays once a playlist and the service are present, if the
            // player is stopped or paused on another playlist.
            if (this.podcast.firstLoad) {
                if (this.podcast.audioService.isStopped() || (this.podcast.audioService.isPaused()
                        && !this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist()))) {
                    this.podcast.playTrack(0);
                }
                // Cleared even when nothing was played, so the auto-start is tried at most once.
                this.podcast.firstLoad = false;
            }
        }
        // The menu is rebuilt even when no playlist or service was available.
        this.podcast.invalidateOptionsMenu();
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        this.podcast.serviceBound = false;
    }
}
