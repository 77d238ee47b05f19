/*
 * Follows the playlist manager service through its load, expand, save and error broadcasts and
 * installs the resulting playlist on the host activity. A successful load or expansion takes the
 * manager's current playlist, applies repeat mode and play order, carries the audio service's
 * track and state over, rebuilds the list and refreshes the options menu. A failed load falls back
 * to asking for an expansion. A loaded playlist is also saved back through the manager, and an
 * expansion broadcast clears the refresh spinner.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast9268$PlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast9268 host;

    public Podcast9268$PlaylistManagerReceiver( Podcast9268 podcast ) {
        super();
        host = podcast;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
	    if ("com.mivorio.dev232445.app387456.Podcast9268.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
	        // Computed before host.playlist is replaced, so it compares the service's playlist
	        // with the old one: true when the service has no playlist or holds the same playlist
	        // as this screen.
	        boolean hasAudioService = (host.audioService != null && (host.audioService.getPlaylist() == null || host.audioService.getPlaylist().isSamePlaylist(host.playlist)));
	        // defaultRepeatMode always returns OFF, so a freshly loaded playlist starts with
	        // repeat off.
	        RepeatMode repeatMode = Podcast9268.defaultRepeatMode();
	        PlayOrder playOrder = host.getPlayOrder();
	        // The manager hands the playlist over through a static slot rather than the intent;
	        // when the slot is null nothing is installed and the menu is not refreshed.
	        Playlist loadedPlaylist = Podcast9268_PlaylistManager.getCurrentPlaylist();
	        if (loadedPlaylist != null) {
	            host.playlist = loadedPlaylist;
	            host.playlist.setRepeatMode(repeatMode);
	            host.playlist.setPlayOrder(playOrder);
	            // Runs before refreshList so the new playlist already carries the service's
	            // current index and player state when the adapter draws it.
	            Podcast9268.syncServicePlaylist(host, host.playlist);
	            Podcast9268.refreshListFor(host, host.getListView());
	            // Sends the loaded playlist back to the manager to be saved, which also puts it
	            // into the manager's static slot again.
	            host.savePlaylist();
	            if (hasAudioService) {
	                host.audioService.setPlaylist(host.playlist);
	                host.audioService.syncPlaylist();
	            }

	            Podcast9268.hasPendingRestore();
	            Podcast9268.hasSeekBarUpdates();
	            Podcast9268.shouldAutoStart();
	            host.invalidateOptionsMenu();
	        }
	    } else if ("com.mivorio.dev232445.app387456.Podcast9268.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
	        // With no usable saved playlist, the host rebuilds it from the track resources; the
	        // manager then answers with PLAYLIST_EXPANDED or ERROR.
	        host.expandPlaylist();
	    } else if ("com.mivorio.dev232445.app387456.Podcast9268.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
	        boolean hasAudioService = (host.audioService != null && (host.audioService.getPlaylist() == null || host.audioService.getPlaylist().isSamePlaylist(host.playlist)));
	        RepeatMode repeatMode = Podcast9268.defaultRepeatMode();
	        PlayOrder playOrder = host.getPlayOrder();
	        Playlist expandedPlaylist = Podcast9268_PlaylistManager.getCurrentPlaylist();
	        if (expandedPlaylist != null) {
	            host.playlist = expandedPlaylist;
	            host.playlist.setRepeatMode(repeatMode);
	            host.playlist.setPlayOrder(playOrder);
	            Podcast9268.syncServicePlaylist(host, host.playlist);
	            Podcast9268.refreshListFor(host, host.getListView());
	            if (hasAudioService) {
	                host.audioService.setPlaylist(host.playlist);
	                host.audioService.syncPlaylist();
	            }

	            Podcast9268.shouldAutoStart();
	            host.invalidateOptionsMenu();
	        }

	        // Cleared whether or not a playlist came back, so the spinner shown by expandPlaylist
	        // never stays after an expansion broadcast.
	        host.hideRefreshProgress();
	    } else if ("com.mivorio.dev232445.app387456.Podcast9268.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
	        // Nothing to do once the playlist is saved
	    } else if ("com.mivorio.dev232445.app387456.Podcast9268.PlaylistManager.broadcast.ERROR".equals(action)) {
	        String statusName = intent.getStringExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.STATUS");
	        if (statusName != null) {
	            // valueOf throws IllegalArgumentException for a status name that is not a
	            // PlaylistStatus constant.
	            PlaylistStatus status = PlaylistStatus.valueOf(statusName);
	            switch (status) {
	            // Only a failed expansion needs the spinner hidden; every other error status
	            // leaves the screen as it is.
	            case ERROR_EXPANDING:
	                host.hideRefreshProgress();
	                break;
	            default:
	                break;
	            }
	        }
	    }
	}

}
