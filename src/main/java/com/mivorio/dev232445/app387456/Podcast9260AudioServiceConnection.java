package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the Podcast9260 list to the playback service, with the same sync rules as the Podcast9259
 * list.
 */
final class Podcast9260AudioServiceConnection implements ServiceConnection {
	final Podcast9260 podcast;

	Podcast9260AudioServiceConnection(final Podcast9260 podcast) {
		this.podcast = podcast;
	}

	public final void onServiceConnected(final ComponentName className, final IBinder service) {
		podcast.audioService = (AudioService)((ServiceBinder) service).getService();
		podcast.audioServiceBound = true;
		Podcast9260.ensureStarted();

		if (podcast.playlist != null && podcast.audioService != null) {
			final Playlist currentPlaylist = podcast.audioService.getPlaylist();

			// An empty service playlist is replaced, and a matching one is adopted. Anything else
			// is left playing.
			if (currentPlaylist == null || currentPlaylist.size() == 0) {
				podcast.audioService.setPlaylist(podcast.playlist);
				podcast.audioService.preparePlaylist();
				podcast.audioService.setRepeat(Podcast9260.getDefaultRepeat());
			} else {
				if (podcast.playlist.matches(currentPlaylist)) {
					podcast.playlist = currentPlaylist;

					podcast.audioService.preparePlaylist();
					podcast.audioService.setRepeat(Podcast9260.getDefaultRepeat());
					Podcast9260.getDefaultRepeat();

					final PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();

					if (adapter != null) {
						adapter.setPlaylist(currentPlaylist);
					}
				}
			}

			Podcast9260.getDefaultRepeat();
			podcast.updateMenuState();

			// Saved state is restored only when an initial sync is still pending.
			if (podcast.needsInitialSync) {
				Podcast9260.restorePlaybackState(podcast);
				Podcast9260.restoreListState(podcast);
			}
		}

		podcast.invalidateOptionsMenu();
	}

	public final void onServiceDisconnected(final ComponentName className) {
		podcast.audioServiceBound = false;
	}
}
