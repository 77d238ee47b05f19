/*
 * Applies the playlist manager service's results to the podcast list activity. After a load or an
 * expansion it takes the playlist from the manager's static slot, resets repeat to off and applies
 * the activity's play order. It then hands the list to the audio service, rebuilds the list view
 * and refreshes the options menu; a loaded list is also saved back. When no saved playlist could
 * be loaded, it asks the activity to expand one from the track resources. The refresh spinner is
 * hidden after an expansion and after an ERROR broadcast whose status is ERROR_EXPANDING.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast9272$PlaylistManagerReceiver extends BroadcastReceiver {
  final Podcast9272 activity;

  public Podcast9272$PlaylistManagerReceiver(Podcast9272 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    boolean updateService = true;
    String action = intent.getAction();
    if ("com.mivorio.dev232445.app387456.Podcast9272.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
      // Checked against the activity's old playlist, before it is replaced below. A service
      // already playing this list is re-synced to the fresh copy, while a service on another list,
      // or no service at all, is left alone.
      if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
          && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
        updateService = false;
      }
      RepeatMode repeatMode = RepeatMode.OFF;
      PlayOrder playOrder = this.activity.getPlayOrder();
      // A null result means there is nothing to apply, and the activity keeps the list it has.
      Playlist loaded = Podcast9272_PlaylistManager.getCurrentPlaylist();
      if (loaded != null) {
        this.activity.playlist = loaded;
        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.playlist.setPlayOrder(playOrder);
        this.activity.applyPlaylistToService(this.activity.playlist);
        this.activity.updateListAdapter(this.activity.getListView());
        // Only the load path saves here; expandPlaylist already asks the manager to save after
        // expanding.
        this.activity.savePlaylist();
        if (updateService) {
          // updateService stays true only with a non-null audioService, so this call cannot reach
          // a null service.
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.syncPlaylist();
        }
        this.activity.invalidateOptionsMenu();
      }
    } else if ("com.mivorio.dev232445.app387456.Podcast9272.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
        .equals(action)) {
      // With no saved playlist available, the list is rebuilt from the resource arrays;
      // expandPlaylist also shows the refresh spinner.
      this.activity.expandPlaylist();
    } else if ("com.mivorio.dev232445.app387456.Podcast9272.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
        .equals(action)) {
      if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
          && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
        updateService = false;
      }
      RepeatMode repeatMode = RepeatMode.OFF;
      PlayOrder playOrder = this.activity.getPlayOrder();
      Playlist expanded = Podcast9272_PlaylistManager.getCurrentPlaylist();
      if (expanded != null) {
        this.activity.playlist = expanded;
        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.playlist.setPlayOrder(playOrder);
        this.activity.applyPlaylistToService(this.activity.playlist);
        this.activity.updateListAdapter(this.activity.getListView());
        if (updateService) {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.syncPlaylist();
        }
        this.activity.invalidateOptionsMenu();
      }
      // Hidden whether or not a playlist came back, ending the progress that expandPlaylist
      // showed.
      this.activity.hideRefreshProgress();
    } else if (!"com.mivorio.dev232445.app387456.Podcast9272.PlaylistManager.broadcast.PLAYLIST_SAVED"
        .equals(action)
        && "com.mivorio.dev232445.app387456.Podcast9272.PlaylistManager.broadcast.ERROR".equals(action)) {
      String statusName = intent.getStringExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.STATUS");
      if (statusName != null) {
        // valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
        // constant.
        PlaylistStatus status = PlaylistStatus.valueOf(statusName);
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
