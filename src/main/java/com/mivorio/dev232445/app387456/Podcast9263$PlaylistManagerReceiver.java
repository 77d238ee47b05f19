/*
 * Applies the playlist manager's results to the Podcast9263 screen. When a stored playlist loads
 * or an expansion finishes, it: takes the manager's current playlist; resets repeat to OFF; keeps
 * the screen's play order; carries over the service's place; and rebinds the list. If the service
 * had no playlist, or had this same one, the service is given the new list. A load that finds
 * nothing starts an expansion. The refresh spinner is hidden when an expansion finishes or reports
 * ERROR_EXPANDING. Error broadcasts whose status string is not a PlaylistStatus name are ignored.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//   Broadcast receiver for the playlist manager
public class Podcast9263$PlaylistManagerReceiver extends BroadcastReceiver {
    
    final Podcast9263 activity;

    public Podcast9263$PlaylistManagerReceiver(Podcast9263 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev232445.app387456.Podcast9263.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

            // Computed before activity.playlist is replaced, because isSamePlaylist must compare
            // against the old list. It is also true when the bound service has no playlist yet.
            boolean serviceHasPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlayOrder playOrder = activity.currentPlayOrder();
            
            // The manager hands the loaded list over through a static. A null result leaves the
            // screen and service untouched.
            Playlist newPlaylist = Podcast9263_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                // Moves the service's current track and player state into the new list before the
                // adapter draws it.
                activity.syncServicePlaylist(activity.playlist);
                
                // bindListAdapter also restores the saved scroll position and may autoplay on a
                // fresh start.
                activity.bindListAdapter(activity.getListView());
                
                // Save the new available playlist locally
                activity.savePlaylist();
                
                // Only an empty or same-playlist service is switched over, so a different playlist
                // the service is playing keeps going.
                if (serviceHasPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
                activity.invalidateOptionsMenu();
            }
        } else if ("com.mivorio.dev232445.app387456.Podcast9263.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No stored playlist to load, so expandPlaylist starts the manager's EXPAND action and
            // shows the refresh spinner.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev232445.app387456.Podcast9263.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

            // Same steps as PLAYLIST_LOADED, except the list is not saved here; expandPlaylist
            // already asks the manager to save after expanding.
            boolean serviceHasPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlayOrder playOrder = activity.currentPlayOrder();
            
            Playlist newPlaylist = Podcast9263_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                activity.syncServicePlaylist(activity.playlist);
                
                activity.bindListAdapter(activity.getListView());
                
                if (serviceHasPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
                activity.invalidateOptionsMenu();
            }

            // Hidden even when getCurrentPlaylist returned null, so the spinner never stays on
            // after an expansion broadcast.
            activity.hideRefreshProgress();
            
        } else if ("com.mivorio.dev232445.app387456.Podcast9263.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev232445.app387456.Podcast9263.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.STATUS");
            if (status != null) {
                PlaylistStatus playlistStatus;
                try {
                    // valueOf throws for any name that is not a PlaylistStatus constant; such
                    // broadcasts are dropped.
                    playlistStatus = PlaylistStatus.valueOf(status);
                } catch (IllegalArgumentException e) {
                    return;
                }
                switch (playlistStatus) {
                    // Only an expansion failure needs handling: it stops the spinner that
                    // expandPlaylist started.
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
    
}
