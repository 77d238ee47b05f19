/*
 * Turns audio cache broadcasts into updates of one Podcast9274_Episode screen. Each branch first
 * checks that the broadcast's URI extra names the episode's current file. It then refreshes the
 * status line, download bar and options menu through the episode's package-level fields and static
 * helpers. When a download finishes or the file is already cached and the autoplay extra is set,
 * it marks the file PLAYING in the cache and starts playback through the episode. Without autoplay
 * it marks the file DOWNLOADED. Apart from the episode it was built with, the receiver keeps no
 * state.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast9274_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose fields and helpers every branch reads and writes; it is set once in the
	 * constructor.
	 */
	final Podcast9274_Episode episode;

	public Podcast9274_Episode$AudioCacheServiceReceiver(Podcast9274_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// A LOADED broadcast only matters when its filename extra equals the cache file the
		// activity saves in onStop, so loading any other cache file leaves the menu alone.
		if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.LOADED".equals(action)) {
			String cacheFile = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FILENAME");
			if (cacheFile != null) {
				if (cacheFile.equals("Podcast9274_cache.dat")) {
					episode.updateMenuItems();
				}
			}
		}
		else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			// Broadcasts for other episodes are ignored, and a null or empty URI never matches.
			if ((uri != null) && (uri.length() > 0) && (uri.equals(episode.getCurrentFile()))) {
				episode.updateMenuItems();
			}
		}
		else if (("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED".equals(action)) || 
				("com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))) {
			String fromUri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(episode.getCurrentFile()))) {
				// The progress bar field is filled lazily from the layout; if the view is missing,
				// both stay null and hiding is skipped.
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateMenuItems();
				// Autoplay defaults to false when the extra is absent, so only downloads started
				// with the flag begin playing.
				if (intent.getBooleanExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false)) {
					Intent playIntent = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
					Podcast9274_Episode.showCacheStatus(episode, CacheStatus.PLAYING);
					if ((fromUri != null) && (episode.audioCache != null) && (episode.playlist != null)) {
						// When the bound audio service already has this URI as its current item,
						// its position is stored with the status; otherwise -1 means the status is
						// stored alone. Example: a service at 42000 ms on the same URI stores
						// 42000 together with PLAYING.
						int seekTo = episode.audioService != null && fromUri.equals(episode.audioService.getCurrentItem().getUri()) ? episode.audioService.getPosition() : -1;
						if (seekTo != -1) {
							episode.audioCache.setPositionAndStatus(fromUri, seekTo, CacheStatus.PLAYING);
						} 
						else {
							episode.audioCache.setStatus(fromUri, CacheStatus.PLAYING);
						}
					}
					playIntent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", episode.currentTrack);
					// Player type 2 is the value the audio service receiver requires before it
					// applies a state broadcast to this screen.
					playIntent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
					// startPlayback starts the service, then binds to it if no binding exists yet,
					// or refreshes the seek bar if one does.
					Podcast9274_Episode.beginPlayback(episode, playIntent);
				} 
				else {
					Podcast9274_Episode.showCacheStatus(episode, CacheStatus.DOWNLOADED);
					if ((fromUri != null) && (episode.audioCache != null) && (episode.playlist != null)) {
						int seekTo = episode.audioService != null && fromUri.equals(episode.audioService.getCurrentItem().getUri()) ? episode.audioService.getPosition() : -1;
						if (seekTo != -1) {
							episode.audioCache.setPositionAndStatus(fromUri, seekTo, CacheStatus.DOWNLOADED);
						} 
						else {
							episode.audioCache.setStatus(fromUri, CacheStatus.DOWNLOADED);
						}
					}
				}
			}
		} 
		else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if ((uri != null) && (uri.length() > 0) && (uri.equals(episode.getCurrentFile()))) {
				episode.setStatusMessage(context.getString(R.string.status_deleted));
				if (episode.handler != null) {
					// The task is given this receiver and runs 4500 ms later on the activity's
					// handler; with no handler, only the status text and toast appear.
					episode.handler.postDelayed(new StatusClearTask(this), 4500L);
				}
				Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}
		} 
		else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if ((uri != null) && (uri.length() > 0) && (uri.equals(episode.getCurrentFile()))) {
				Podcast9274_Episode.showCacheStatus(episode, CacheStatus.CANCELLED);
				episode.updateMenuItems();
			}
		} 
		else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if ((uri != null) && (uri.length() > 0) && (uri.equals(episode.getCurrentFile()))) {
				// A non-empty message from the service replaces the generic ERROR label.
				String errorMessage = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");
				if ((errorMessage != null) && (errorMessage.length() > 0)) {
					episode.setStatusMessage(context.getString(R.string.error_message, errorMessage));
				} 
				else {
					Podcast9274_Episode.showCacheStatus(episode, CacheStatus.ERROR);
				}
				episode.updateMenuItems();
			}
		} 
		else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// STATUS_CHANGE carries the URI under the FILE extra rather than FROM_URI.
			String uri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FILE");
			if ((uri != null) && (uri.length() > 0) && (uri.equals(episode.getCurrentFile()))) {
				String statusText = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.STATUS");
				if (statusText != null) {
					// A status name with no matching constant yields null, and the broadcast is
					// dropped without any UI change.
					CacheStatus status = parseCacheStatus(statusText);
					if (status != null) {
						Podcast9274_Episode.showCacheStatus(episode, status);
						episode.updateMenuItems();
					}
				}
			}
		}
	}

	/**
	 * Maps a status name to its enum constant by exact, case-sensitive match, and returns null
	 * instead of throwing for an unknown name. The caller checks for null first, since valueOf
	 * throws NullPointerException on null.
	 */
	private static CacheStatus parseCacheStatus(String statusText) {
		try {
			return CacheStatus.valueOf(statusText);
		}
		catch (IllegalArgumentException e) {
			return null;
		}
	}
}
