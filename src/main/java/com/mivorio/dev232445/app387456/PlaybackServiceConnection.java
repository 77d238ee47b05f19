/*
 * Connects the episode screen to the playback service and reconciles the two playlists. When the
 * screen has a playlist, the service adopts it if the service list is empty or idle, and an
 * equivalent service list replaces the screen's own. The menu is then rebuilt, and the playback UI
 * refreshes if the service is paused on this episode. Without a screen playlist, the screen adopts
 * the service's list when the status is 2 and this class owns that list.
 */
package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
    final Podcast9262_Episode episode;

    PlaybackServiceConnection(Podcast9262_Episode podcast9262__Episode) {
        this.episode = podcast9262__Episode;
    }

    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.episode.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        if (this.episode.audioService != null) {
            this.episode.serviceBound = true;
            this.episode.onPlaybackConnected();
            if (this.episode.playlist != null) {
                Playlist current = this.episode.audioService.getPlaylist();
                // A missing or empty service playlist is replaced by this screen's playlist, and
                // the service is refreshed.
                if (current == null || current.size() == 0) {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.refresh();
                } else if (this.episode.playlist.isEquivalent(current)) {
                    this.episode.playlist = current;
                } else if (!(current.getState() == PlayerState.Preparing || current.getState() == PlayerState.Playing || current.getState() == PlayerState.Paused)) {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.refresh();
                }
                this.episode.invalidateOptionsMenu();
                // The UI refreshes only when the current index is this episode's, the service is
                // paused and its current item matches. Every branch returns, so the ownership
                // check below runs only when the screen has no playlist.
                if (this.episode.audioService != null && this.episode.playlist.getCurrentIndex() == this.episode.episodeIndex && this.episode.audioService.state == PlayerState.Paused) {
                    AudioItem item = this.episode.playlist.getCurrentItem();
                    if (item != null && item.matches(this.episode.audioService.getCurrentItem())) {
                        this.episode.refreshPlaybackUi();
                        return;
                    }
                    return;
                }
                return;
            }
            Playlist current2 = this.episode.audioService.getPlaylist();
            if (current2 != null && current2.size() > 0 && this.episode.audioService.getStatus() == 2) {
                String name = this.episode.getClass().getName();
                // Ownership matches when the class name is exactly equal to the owner class name
                // or contains the owner name.
                if (name.equals(current2.getOwnerClassName()) || name.contains(current2.getOwnerName())) {
                    this.episode.playlist = current2;
                    // The screen then moves to the service's current index.
                    Podcast9262_Episode.applyPlayOrder(this.episode, this.episode.playlist.getCurrentIndex());
                }
            }
        }
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        this.episode.serviceBound = false;
        this.episode.audioService = null;
    }
}
