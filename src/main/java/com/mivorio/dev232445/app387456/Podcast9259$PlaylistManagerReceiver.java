/*
 * Applies PlaylistManager results to the podcast list activity. A loaded or expanded playlist
 * replaces the activity's playlist while keeping the activity's repeat mode and play order. It is
 * then handed to the service, and the list, controls and menu are refreshed. Only a loaded
 * playlist is saved again and gets new cover art and title. A not-loaded result starts an
 * expansion. An ERROR with status ERROR_EXPANDING hides the refresh spinner, as a finished
 * expansion does.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast9259$PlaylistManagerReceiver extends BroadcastReceiver {

    final Podcast9259 podcast;

    public Podcast9259$PlaylistManagerReceiver(Podcast9259 activity) {
        super();
        podcast = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
		boolean flag = true;
		String s = intent.getAction();
		if ("com.mivorio.dev232445.app387456.Podcast9259.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(s)) {
			// && binds before ||, so flag turns false when no service is bound, or when the
			// service holds a playlist other than the current one. The check runs against the old
			// podcast.playlist, before it is replaced below.
			if (podcast.audioService == null || podcast.audioService.getPlaylist() != null
					&& !podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist))
				flag = false;
			RepeatMode repeatmode = podcast.getRepeatMode();
			PlayOrder playorder = podcast.getPlayOrder();
			// The manager returns its result through this static current playlist, not through the
			// intent.
			Playlist playlist = Podcast9259_PlaylistManager
					.getCurrentPlaylist();
			if (playlist != null) {
				podcast.playlist = playlist;
				podcast.playlist.setRepeatMode(repeatmode);
				podcast.playlist.setPlayOrder(playorder);
				podcast.updateServicePlaylist(podcast.playlist);
				podcast.updateListAdapter(podcast.getListView());
				podcast.savePlaylist();
				// Only a service that had no playlist, or already had this one, is switched to the
				// new list. A service playing another list is left alone.
				if (flag) {
					podcast.audioService.setPlaylist(podcast.playlist);
					podcast.audioService.syncPlaylist();
				}
				podcast.updateCoverArt();
				podcast.updateTrackTitle();
				podcast.updateControls();
				podcast.invalidateOptionsMenu();
			}
		} else if ("com.mivorio.dev232445.app387456.Podcast9259.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(s)) {
			podcast.expandPlaylist();
		} else if ("com.mivorio.dev232445.app387456.Podcast9259.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(s)) {
			if (podcast.audioService == null || podcast.audioService.getPlaylist() != null
					&& !podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist))
				flag = false;
			RepeatMode repeatmode = podcast.getRepeatMode();
			PlayOrder playorder = podcast.getPlayOrder();
			Playlist playlist = Podcast9259_PlaylistManager
					.getCurrentPlaylist();
			if (playlist != null) {
				podcast.playlist = playlist;
				podcast.playlist.setRepeatMode(repeatmode);
				podcast.playlist.setPlayOrder(playorder);
				podcast.updateServicePlaylist(podcast.playlist);
				podcast.updateListAdapter(podcast.getListView());
				if (flag) {
					podcast.audioService.setPlaylist(podcast.playlist);
					podcast.audioService.syncPlaylist();
				}
				podcast.updateControls();
				podcast.invalidateOptionsMenu();
			}
			// Runs even when no playlist came back, so the spinner started by expandPlaylist stops
			// either way.
			podcast.hideRefreshProgress();
		} else if (!"com.mivorio.dev232445.app387456.Podcast9259.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(s)
				&& "com.mivorio.dev232445.app387456.Podcast9259.PlaylistManager.broadcast.ERROR"
						.equals(s)) {
			String s3 = intent.getStringExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.STATUS");
			if (s3 != null) {
				// valueOf throws IllegalArgumentException if the extra is not the name of a
				// PlaylistStatus constant.
				PlaylistStatus playliststatus = PlaylistStatus.valueOf(s3);
				switch (playliststatus) {
				case ERROR_EXPANDING:
					podcast.hideRefreshProgress();
					break;

				default:
					break;
				}
			}
		}
	}
}
