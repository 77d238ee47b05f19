/*
 * Binds the episode screen to the audio service and reconciles playlists on connect. With a screen
 * playlist, it adopts the service's playlist when the two are the same. It installs its own when
 * the service's is empty or the service is not preparing, playing or paused, and otherwise leaves
 * the service alone. It then refreshes the menu and may stop the time ticker. Without a screen
 * playlist, it takes over the service's playlist when the player type and owner match this class
 * and shows that playlist's current track. Disconnect clears the service and the bound flag.
 */
package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection5 implements ServiceConnection {
    Podcast9272_Episode episode;

    EpisodeServiceConnection5(Podcast9272_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The bound flag and the progress UI are set only for a non-null service.
        this.episode.audioService = (AudioService) ((ServiceBinder) binder).getService();
        if (this.episode.audioService != null) {
            this.episode.serviceBound = true;
            this.episode.updateProgressUi();
            if (this.episode.playlist != null) {
                Playlist servicePlaylist = this.episode.audioService.getPlaylist();
                // A null or empty service playlist is always replaced by the screen's.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (this.episode.playlist.isSamePlaylist(servicePlaylist)) {
                        // Adopting the service's instance puts both sides on one object, so index
                        // and state changes are shared.
                        this.episode.playlist = servicePlaylist;
                    } else if ((servicePlaylist.getPlayerState() != PlayerState.Preparing) && (servicePlaylist.getPlayerState() != PlayerState.Playing) && (servicePlaylist.getPlayerState() != PlayerState.Paused)) {
                        this.episode.audioService.setPlaylist(this.episode.playlist);
                        this.episode.audioService.syncPlaylist();
                    }
                } else {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.syncPlaylist();
                }

                this.episode.invalidateOptionsMenu();
                // If this track is current and the service is paused on the same item, the time
                // starts blinking as it does on a pause.
                if (this.episode.audioService != null && this.episode.playlist.getCurrentIndex() == this.episode.trackIndex) {
                    if (this.episode.audioService.getPlayerState() == PlayerState.Paused) {
                        AudioItem currentItem = this.episode.playlist.getCurrentItem();
                        if (currentItem != null && currentItem.isSameAs(this.episode.audioService.getCurrentItem())) {
                            this.episode.stopTicker();
                        }
                    }
                }
            } else {
                Playlist servicePlaylist = this.episode.audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() > 0 && this.episode.audioService.getPlayerType() == 2) {
                    String className = this.episode.getClass().getName();
                    // The owner matches either by the exact class name or by the class name
                    // containing the owner name.
                    if (className.equals(servicePlaylist.getOwnerClassName()) || className.contains(servicePlaylist.getOwnerName())) {
                        this.episode.playlist = servicePlaylist;
                        this.episode.showTrack(this.episode.playlist.getCurrentIndex());
                    }
                }
            }
        }

    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.episode.serviceBound = false;
        this.episode.audioService = null;
    }
}
