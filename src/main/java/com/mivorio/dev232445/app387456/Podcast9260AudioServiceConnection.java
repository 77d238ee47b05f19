/*
 * Connects Podcast9260 to the audio service and reconciles their playlists. The service gets the
 * activity's playlist when it has none, or its matching playlist is adopted, and caching is
 * enabled. A Podcast9260CacheTask is then started. On the first connection, track 0 starts when
 * the service is stopped, or paused on another list.
 */
package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Podcast9260AudioServiceConnection implements ServiceConnection {
	final Podcast9260 podcast;

	Podcast9260AudioServiceConnection(final Podcast9260 podcast) {
		this.podcast = podcast;
	}

	public final void onServiceConnected(final ComponentName className, final IBinder service) {
		podcast.audioService = (AudioService)((ServiceBinder) service).getService();
		// The bound flag is set before the null check, so it stays true even when getService
		// returned null.
		podcast.audioServiceBound = true;

		if (podcast.playlist != null && podcast.audioService != null) {
			final Playlist currentPlaylist = podcast.audioService.getPlaylist();

			if (currentPlaylist == null || currentPlaylist.size() == 0) {
				podcast.audioService.setPlaylist(podcast.playlist);
				podcast.audioService.syncPlaylist();
				podcast.audioService.setCacheEnabled(true);
			} else {
				// A different non-empty playlist in the service is left alone, and caching is not
				// enabled for it.
				if (podcast.playlist.isSamePlaylist(currentPlaylist)) {
					podcast.playlist = currentPlaylist;

					podcast.audioService.syncPlaylist();
					podcast.audioService.setCacheEnabled(true);

					final PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();

					if (adapter != null) {
						adapter.setPlaylist(currentPlaylist);
					}
				}
			}

			podcast.cacheLoadTask = new Podcast9260CacheTask(podcast);
			podcast.cacheLoadTask.execute();

			if (podcast.needsInitialSync) {
				if (podcast.audioService.isStopped() || (podcast.audioService.isPaused()
						&& !podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist()))) {
					podcast.playTrack(0);
				}
				// needsInitialSync is cleared whatever the service state, so auto-play is tried
				// only once.
				podcast.needsInitialSync = false;
			}
		}

		podcast.invalidateOptionsMenu();
	}

	public final void onServiceDisconnected(final ComponentName className) {
		podcast.audioServiceBound = false;
	}
}
