/*
 * Reacts to the playlist manager's broadcasts for the list activity. After a load or an expansion
 * it takes the manager's current playlist, applies repeat off and the activity's play order, syncs
 * it with the audio service and redraws the list. A failed load starts an expansion, and an
 * expansion error hides the refresh spinner. The loaded and expanded paths differ only in that
 * loading also saves the playlist, while expanding hides the refresh progress whether or not a
 * playlist came back.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast9273$PlaylistManagerReceiver extends BroadcastReceiver {

    final Podcast9273 activity;

    public Podcast9273$PlaylistManagerReceiver(Podcast9273 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev232445.app387456.Podcast9273.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

            // This is computed before activity.playlist is replaced. It is true when the service
            // has no playlist or holds the old instance of this one, so the switch below moves the
            // service only if this list was the one in play; a service playing another list keeps
            // it.
            boolean playlistIsPlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            RepeatMode activePlayMode = RepeatMode.OFF;
            PlayOrder activePlaybackOrder = activity.getPlaybackOrder();

            // The manager passes its result through a static slot; a null result leaves the
            // activity's playlist and list untouched.
            Playlist playlist = Podcast9273_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(activePlayMode);
                activity.playlist.setPlayOrder(activePlaybackOrder);

                // syncServicePlaylist carries the service's current track and player state over to
                // the new instance, so the redrawn rows show the right track as current.
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                // After a load the playlist is written straight back through the manager's SAVE
                // action, with the repeat mode and order applied above.
                activity.savePlaylist();

                // Switch audio service playlist to the loaded one
                if (playlistIsPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
                // Rebuilds the options menu, so items that depend on the playlist, such as go to
                // current track and the share intent, are recomputed.
                activity.invalidateOptionsMenu();
            }
        }
        else if ("com.mivorio.dev232445.app387456.Podcast9273.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Playlist could not be loaded -- expand it now
            activity.expandPlaylist();
        }
        else if ("com.mivorio.dev232445.app387456.Podcast9273.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // This is the same test as in the loaded branch, taken before the refreshed instance
            // replaces activity.playlist.
            boolean playlistIsPlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            RepeatMode activePlayMode = RepeatMode.OFF;
            PlayOrder activePlaybackOrder = activity.getPlaybackOrder();

            Playlist playlist = Podcast9273_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(activePlayMode);
                activity.playlist.setPlayOrder(activePlaybackOrder);

                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());

                // Switch audio service playlist to refreshed one
                if (playlistIsPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
                activity.invalidateOptionsMenu();
            }
            // This call sits outside the null check, so the spinner started by expandPlaylist is
            // cleared after this broadcast either way.
            activity.hideRefreshProgress();
        }
        else if ("com.mivorio.dev232445.app387456.Podcast9273.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        }
        else if ("com.mivorio.dev232445.app387456.Podcast9273.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Get result string
            String extraStatus = intent.getStringExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.STATUS");
            if (extraStatus != null) {
                // valueOf throws IllegalArgumentException if the extra does not name a
                // PlaylistStatus constant. Only ERROR_EXPANDING leads to any action; every other
                // status falls through the switch.
                PlaylistStatus status = PlaylistStatus.valueOf(extraStatus);
                // What to do depends on result status
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                }
            }
        }
    }
}
