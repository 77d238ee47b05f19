/*
 * Reacts to audio-cache broadcasts for the episode screen it is built with, and updates that
 * screen's status text, download progress bar and options menu. Every branch except LOADED acts
 * only when the broadcast's URI extra is a non-empty string equal to the episode's current URI, so
 * events for other tracks are dropped. On DOWNLOADED or ALREADY_IN_CACHE it hides the progress bar
 * and records the new cache status, together with the player's position when the bound player
 * holds that same URI. If the AUTOPLAY extra is set, it also starts and binds the audio service to
 * play the track. It reads and writes the activity's package-visible fields directly, which works
 * because a receiver registered through registerReceiver without a handler runs on the main
 * thread.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast9270_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * The activity whose views and fields this receiver updates; it is the receiver's only state.
	 */
	final Podcast9270_Episode episode;
	public Podcast9270_Episode$AudioCacheServiceReceiver(Podcast9270_Episode episode) {
		super();
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// LOADED is matched by file name instead of URI: only the cache file with the name onStop
		// saves to refreshes the menu.
		if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FILENAME");
			if (filename != null && filename.equals("Podcast9270_cache.dat")) {
				episode.updateOptionsMenu();
			}
		} else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			// The empty-string check matters because getCurrentUri returns "" when no playlist is
			// set, so an empty extra would otherwise match.
			String fromUri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())) {
				episode.updateOptionsMenu();
			}
		} else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())) {
				// The bar is looked up once and cached in the shared activity field; if the layout
				// has no such view, findViewById gives null and hiding is skipped.
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}

				// This updates the drawing of the menu item for downloading
				episode.updateOptionsMenu();

				// AUTOPLAY defaults to false, so a broadcast without it only marks the track
				// DOWNLOADED.
				boolean autoplay = intent.getBooleanExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false);
				if (autoplay) {
					// The PLAY intent carries the displayed track index and player type 2, the
					// type AudioServiceReceiver accepts, so the later state broadcasts show up on
					// this screen.
					Intent service = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY", null,
							episode.getApplicationContext(), AudioService.class);
					episode.showStatus(CacheStatus.PLAYING);

					if (fromUri != null && episode.audioCache != null && episode.playlist != null) {
						// -1 means no live position. It changes only when the bound service is on
						// this very URI: for example, with the service at 61000 ms the cache gets
						// setPositionAndStatus(uri, 61000, PLAYING). Otherwise only the status
						// changes and the stored position is kept.
						int currentPos = -1;
						if (episode.audioService != null && fromUri.equals(episode.audioService.getCurrentItem().getUri())) {
							currentPos = episode.audioService.getPosition();
						}

						if (currentPos != -1) {
							episode.audioCache.setPositionAndStatus(fromUri, currentPos, CacheStatus.PLAYING);
						} else {
							episode.audioCache.setStatus(fromUri, CacheStatus.PLAYING);
						}
					}

					service.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", episode.currentTrack);
					service.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);

					// startAndBind always starts the service and binds only when not yet bound.
					episode.startAndBind(service);
				} else {
					// Same position rule as the autoplay branch, but the status is DOWNLOADED and
					// nothing starts playing.
					episode.showStatus(CacheStatus.DOWNLOADED);
					if (fromUri != null && episode.audioCache != null && episode.playlist != null) {
						int currentPos = -1;
						if (episode.audioService != null && fromUri.equals(episode.audioService.getCurrentItem().getUri())) {
							currentPos = episode.audioService.getPosition();
						}

						if (currentPos != -1) {
							episode.audioCache.setPositionAndStatus(fromUri, currentPos, CacheStatus.DOWNLOADED);
						} else {
							episode.audioCache.setStatus(fromUri, CacheStatus.DOWNLOADED);
						}
					}
				}
			}
		} else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())) {

				episode.showStatusText(context.getString(R.string.status_deleted));
				if (episode.handler != null) {
					// The deleted text stays up for 4500 ms, then an EpisodeStateUpdater built
					// with this receiver runs on the activity's handler.
					episode.handler.postDelayed(new EpisodeStateUpdater(this), 4500);
				}
				Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG)
						.show();
			}
		} else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())) {

				episode.showStatus(CacheStatus.CANCELLED);
				episode.updateOptionsMenu();
			}
		} else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())) {
				// A non-empty message is formatted into the error string; a missing or empty one
				// falls back to the ERROR label.
				String errorMessage = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");
				if (errorMessage != null && errorMessage.length() > 0) {
					episode.showStatusText(context.getString(R.string.error_message, errorMessage));
				} else {
					episode.showStatus(CacheStatus.ERROR);
				}
				episode.updateOptionsMenu();
			}
		} else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FILE");
			// STATUS_CHANGE names its track in the FILE extra instead of FROM_URI, but the same
			// current-URI match applies.
			if (file != null && file.length() > 0 && file.equals(episode.getCurrentUri())) {
				String statusText = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.STATUS");

				if (statusText != null) {
					// The text must be exactly the name of a CacheStatus constant; any other
					// non-null value makes valueOf throw IllegalArgumentException out of
					// onReceive.
					CacheStatus status = CacheStatus.valueOf(statusText);
					episode.showStatus(status);
					episode.updateOptionsMenu();
				}
			}
		}
	}
}
