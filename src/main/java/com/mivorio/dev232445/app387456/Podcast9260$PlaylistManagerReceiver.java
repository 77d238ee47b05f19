/*
 * Applies playlist manager results to the list activity. After a load or expansion, the finished
 * playlist is taken from the manager's static slot, given repeat OFF and the activity's play
 * order, synchronized with the audio service, and bound to the list, and then the options menu is
 * rebuilt. A missing saved playlist starts an expansion, and expansion results and expansion
 * errors hide the refresh spinner.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast9260$PlaylistManagerReceiver extends
        BroadcastReceiver {
    final Podcast9260 activity;
    public Podcast9260$PlaylistManagerReceiver(Podcast9260 audioList) {
        super();
        activity = audioList;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev232445.app387456.Podcast9260.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Decided before the activity's playlist is replaced. The new list goes to the service
            // only when the service has no playlist or holds the one the activity was showing, so
            // other playback is left alone.
            boolean playWhenLoaded = this.activity.audioService != null &&
                    (this.activity.audioService
                            .getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlayOrder shuffleMode = this.activity.getShuffleMode();
            Playlist tempPlaylist = Podcast9260_PlaylistManager.getCurrentPlaylist();
            if (tempPlaylist != null) {
                this.activity.playlist = tempPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(shuffleMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.refreshListAdapter(this.activity.getListView());
                // A loaded playlist is saved again at once. The expanded branch does not save
                // here, because expandPlaylist already asked the service to save after expanding.
                this.activity.savePlaylist();
                if (playWhenLoaded) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.syncPlaylist();
                }
                this.activity.invalidateOptionsMenu();
            }
        } else if ("com.mivorio.dev232445.app387456.Podcast9260.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // Expand playlist
            this.activity.expandPlaylist();
        } else if ("com.mivorio.dev232445.app387456.Podcast9260.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            boolean playWhenLoaded = this.activity.audioService != null &&
                    (this.activity.audioService.getPlaylist() == null
                            || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlayOrder shuffleMode = this.activity.getShuffleMode();
            Playlist tempPlaylist = Podcast9260_PlaylistManager.getCurrentPlaylist();
            if (tempPlaylist != null) {
                this.activity.playlist = tempPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(shuffleMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.refreshListAdapter(this.activity.getListView());

                if (playWhenLoaded) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.syncPlaylist();
                }
                this.activity.invalidateOptionsMenu();
            }
            // The spinner is hidden even when the manager's slot held no playlist.
            this.activity.hideRefreshProgress();
        } else if ("com.mivorio.dev232445.app387456.Podcast9260.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do
        } else if ("com.mivorio.dev232445.app387456.Podcast9260.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusName = intent
                    .getStringExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // valueOf throws IllegalArgumentException for a name outside PlaylistStatus. Only
                // ERROR_EXPANDING needs handling, because only an expansion shows the refresh
                // spinner.
                PlaylistStatus status = PlaylistStatus
                        .valueOf(statusName);
                switch (status) {
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }

    }

}
