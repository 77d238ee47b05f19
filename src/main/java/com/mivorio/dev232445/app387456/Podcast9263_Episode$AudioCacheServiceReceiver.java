/*
 * Reacts to broadcasts from the audio cache service by updating the Podcast9263_Episode screen it
 * was built with, reading and writing that activity's fields directly. Each branch first checks
 * that the broadcast concerns the track on screen and drops anything else. Most branches compare a
 * URI extra with getCurrentUri, while the LOADED branch compares a file name with the activity's
 * cache file name. When a download completes, the receiver hides the download bar, refreshes the
 * options menu, and then either starts playback through a PLAY intent or records the finished
 * status in the cache service. Deletion, cancel, error and status-change broadcasts only change
 * the status line and the menu items.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * BroadcastReceiver that listens to broadcasts from the AudioCache service.
 */
public class Podcast9263_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * The activity whose views, services and playlist this receiver updates; the activity
	 * unregisters the receiver and drops its reference to it in onStop.
	 */
	final Podcast9263_Episode episode;

	public Podcast9263_Episode$AudioCacheServiceReceiver(Podcast9263_Episode episode) {
		super();
		this.episode = episode;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		// The file name must match the one onStop passes to saveCache, so only a load of this
		// screen's cache file triggers a menu refresh.
		if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.LOADED".equals(action)) {
			final String cacheFile = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FILENAME");
			if (cacheFile != null && cacheFile.equals("Podcast9263_cache.dat")) {
				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			final String uri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			// getCurrentUri returns an empty string when no item is shown, so the length check
			// keeps a broadcast from matching in that case.
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED".equals(action) ||
				"com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			final String uri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
				// The bar is looked up lazily on first use and kept in the activity's field, the
				// same pattern the file downloader receiver uses.
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateMenuItems();
				// AUTOPLAY is the extra that the activity's download-and-play action sets to true
				// in its fallback intent, and plain downloads set it to false.
				if (intent.getBooleanExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false)) {
					// The track index put on this intent is the track shown now, not the one that
					// was current when the download started.
					final Intent startIntent = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY", null,
							episode.getApplicationContext(), AudioService.class);
					episode.showStatus(CacheStatus.PLAYING);
					if (uri != null && episode.cacheService != null && episode.playlist != null) {
						// -1 means no audio service on this file, so only the status is updated and
						// the stored position is kept.
						int seekTo = -1;
						// The live position is used only when the audio service's current item is
						// this same URI, so another track's position is never written under this
						// URI.
						if (episode.audioService != null && uri.equals(episode.audioService.getCurrentItem().getUri())) {
							seekTo = episode.audioService.getPosition();
						}
						if (seekTo != -1) {
							episode.cacheService.setPositionAndStatus(uri, seekTo, CacheStatus.PLAYING);
						} else {
							episode.cacheService.setStatus(uri, CacheStatus.PLAYING);
						}
					}
					// Player type 2 is the value the audio service receiver requires before it
					// applies state broadcasts to this screen.
					startIntent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", episode.currentTrack);
					startIntent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
					// Starts the service, and binds to it only if the activity is not yet bound;
					// otherwise this just refreshes the seek bar.
					episode.startAudioService(startIntent);
				} else {
					// Without autoplay, the same position-keeping update is made, but the stored
					// status becomes DOWNLOADED instead of PLAYING.
					episode.showStatus(CacheStatus.DOWNLOADED);
					if (uri != null && episode.cacheService != null && episode.playlist != null) {
						int seekTo = -1;
						if (episode.audioService != null && uri.equals(episode.audioService.getCurrentItem().getUri())) {
							seekTo = episode.audioService.getPosition();
						}
						if (seekTo != -1) {
							episode.cacheService.setPositionAndStatus(uri, seekTo, CacheStatus.DOWNLOADED);
						} else {
							episode.cacheService.setStatus(uri, CacheStatus.DOWNLOADED);
						}
					}
				}
			}
		} else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED".equals(action)) {
			final String uri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
				// The deleted notice stays on the status line until the task posted below runs or
				// another status replaces it.
				episode.setStatusText(context.getString(R.string.status_deleted));
				if (episode.handler != null) {
					// Schedules a Podcast9263_Episode$StatusResetTask, built on this receiver, on
					// the activity's main-thread handler to run 4500 ms from now.
					episode.handler.postDelayed(new Podcast9263_Episode$StatusResetTask(this), 4500);
				}
				Toast.makeText(episode,
						context.getString(R.string.downloaded_file_deleted),
						Toast.LENGTH_LONG).show();
			}
		} else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED".equals(action)) {
			final String uri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
				episode.showStatus(CacheStatus.CANCELLED);
				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR".equals(action)) {
			final String uri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
				final String errorMessage = intent.getStringExtra(
						"com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");
				// A non-empty error message is shown inside the error_message string, while a
				// missing or empty one falls back to the generic ERROR label.
				if (errorMessage != null && errorMessage.length() > 0) {
					episode.setStatusText(context.getString(R.string.error_message, errorMessage));
				} else {
					episode.showStatus(CacheStatus.ERROR);
				}
				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// This broadcast carries the URI under the FILE extra rather than FROM_URI.
			final String file = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FILE");
			if (file != null && file.length() > 0 && file.equals(episode.getCurrentUri())) {
				final String status = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.STATUS");
				if (status != null) {
					// valueOf maps the status name carried by the broadcast back to a CacheStatus;
					// a broadcast without a status leaves the screen unchanged.
					final CacheStatus istatus = CacheStatus.valueOf(status);
					episode.showStatus(istatus);
					episode.updateMenuItems();
				}
			}
		}
	}
}
