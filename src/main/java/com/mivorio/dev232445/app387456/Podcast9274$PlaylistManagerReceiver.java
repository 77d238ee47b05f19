package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies loaded or expanded playlists from the manager. Repeat is always forced off, and the play
 * order comes from getShuffleMode.
 */
public class Podcast9274$PlaylistManagerReceiver extends BroadcastReceiver {
	final Podcast9274 activity;

	public Podcast9274$PlaylistManagerReceiver(final Podcast9274 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// This is computed before activity.playlist is replaced, so it compares against the old
		// playlist. It is also true when the service has no playlist at all.
		if ("com.mivorio.dev232445.app387456.Podcast9274.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Whether the service has no playlist or plays this one.
			boolean isSamePlaylist = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist()
							.isSamePlaylist(activity.playlist));

			// Repeat is always off for a newly loaded playlist.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlayOrder randomMode = activity
					.getShuffleMode();
			Playlist playlist = Podcast9274_PlaylistManager.getLoadedPlaylist();
			// A null playlist from the manager leaves the list, the service and the menu
			// unchanged.
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(randomMode);
				activity.syncPlaylistWithService(activity.playlist);

				// Update the list and save the new playlist.
				activity.refreshListView(activity.getListView());
				// Saved right after loading, so the file keeps the repeat mode and play order just
				// set.
				activity.savePlaylist();

				boolean alreadyPlaying = isSamePlaylist;
				// audioService is non-null here because isSamePlaylist requires it.
				if (alreadyPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}

				// Rebuilding the menu lets Go to Current Track follow the new playlist.
				activity.invalidateOptionsMenu();
			}
		} else if ("com.mivorio.dev232445.app387456.Podcast9274.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved playlist; expand it instead.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev232445.app387456.Podcast9274.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Whether the service has no playlist or plays this one.
			boolean isSamePlaylist = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist()
							.isSamePlaylist(activity.playlist));

			// Repeat is always off for a newly expanded playlist.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlayOrder randomMode = activity
					.getShuffleMode();
			Playlist playlist = Podcast9274_PlaylistManager.getLoadedPlaylist();
			// Unlike the loaded case, no save is sent here. expandPlaylist already asks the
			// manager to save after expanding.
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(randomMode);
				activity.syncPlaylistWithService(activity.playlist);
				activity.refreshListView(activity.getListView());

				boolean alreadyPlaying = isSamePlaylist;
				if (alreadyPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}

				activity.invalidateOptionsMenu();
			}

			// The spinner is hidden even when no playlist came back.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev232445.app387456.Podcast9274.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once the playlist is saved.
		} else if ("com.mivorio.dev232445.app387456.Podcast9274.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent
					.getStringExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// valueOf throws IllegalArgumentException for a status string that isn't a
				// PlaylistStatus name.
				PlaylistStatus status = PlaylistStatus
						.valueOf(statusString);
				switch (status) {
				case ERROR_EXPANDING:
					// Stop the refresh progress indicator if expanding failed.
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}

	}

}
