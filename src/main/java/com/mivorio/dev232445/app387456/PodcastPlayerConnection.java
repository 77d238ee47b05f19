/*
 * Connects Podcast9259 to the audio service and reconciles their playlists. The activity's
 * playlist is handed over when the service has none, or the service's matching playlist is
 * adopted. Caching is enabled from updateControls' result, and a CacheStatusTask is started. On
 * the first load, track 0 starts when the service is stopped, or paused on another list.
 */
package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastPlayerConnection implements ServiceConnection {
	final Podcast9259 podcast;

	PodcastPlayerConnection(final Podcast9259 podcast) {
		this.podcast = podcast;
	}

	public final void onServiceConnected(final ComponentName className, final IBinder service) {
		podcast.audioService = (AudioService)((ServiceBinder) service).getService();
		podcast.audioServiceConnected = true;
		// The title is refreshed before the playlist check, so it updates even when
		// podcast.playlist is null.
		podcast.updateTrackTitle();

		if (podcast.playlist != null && podcast.audioService != null) {
			final Playlist currentPlaylist = podcast.audioService.getPlaylist();

			if (currentPlaylist == null || currentPlaylist.size() == 0) {
				podcast.audioService.setPlaylist(podcast.playlist);
				podcast.audioService.syncPlaylist();
				// Caching is enabled or disabled according to the boolean that updateControls
				// returns.
				podcast.audioService.setCacheEnabled(podcast.updateControls());
			} else {
				if (podcast.playlist.isSamePlaylist(currentPlaylist)) {
					podcast.playlist = currentPlaylist;

					podcast.audioService.syncPlaylist();
					podcast.audioService.setCacheEnabled(podcast.updateControls());
					podcast.updateControls();

					final PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();

					if (adapter != null) {
						adapter.setPlaylist(currentPlaylist);
					}
				}
			}

			podcast.updateControls();
			podcast.cacheLoadTask = new CacheStatusTask(podcast);
			podcast.cacheLoadTask.execute();

			// firstLoad is cleared after one attempt, whether or not playback started.
			if (podcast.firstLoad) {
				if (podcast.audioService.isStopped() || (podcast.audioService.isPaused()
						&& !podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist()))) {
					podcast.playTrack(0);
				}
				podcast.firstLoad = false;
			}
		}

		podcast.invalidateOptionsMenu();
	}

	public final void onServiceDisconnected(final ComponentName className) {
		podcast.audioServiceConnected = false;
	}
}
