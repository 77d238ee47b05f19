/*
 * Turns audio-cache broadcasts into screen updates for the episode activity it was built with.
 * Each branch reads a URI extra and acts only when it equals the activity's current URL, so events
 * about other episodes are dropped, and a null or empty URI never matches. The handlers read and
 * write the activity's package-private fields directly (progress bar, cache and audio services,
 * handler), and most branches end by refreshing the download menu. A finished download can also
 * start playback and record the new status in the cache service.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast9265_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	/**
	 * The activity this receiver updates. Its fields are read and written one by one rather than
	 * through a narrower interface.
	 */
	final Podcast9265_Episode episode;

	public Podcast9265_Episode$AudioCacheServiceReceiver(final Podcast9265_Episode episode) {
		super();
		this.episode = episode;
	}

	/** {@inheritDoc} */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// LOADED is matched on a file name, not a URI. It counts only when the name equals the
		// cache file the activity saves in onStop.
		if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent
					.getStringExtra("com.mivorio.dev232445.app387456.extra.FILENAME");
			if (filename != null
					&& filename.equals("Podcast9265_cache.dat")) {
				episode.updateDownloadMenu();
			}
		} else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String uri = intent
					.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if (uri != null && uri.length() > 0
					&& uri.equals(episode.getCurrentUrl())) {
				episode.updateDownloadMenu();
			}
		} else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			
			// Despite the variable name, this is the source URI. DOWNLOADED and ALREADY_IN_CACHE
			// share this path, so an episode already on disk is handled like one just fetched.
			String toFile = intent
					.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if (toFile != null
					&& toFile.length() > 0
					&& toFile.equals(episode.getCurrentUrl())) {
				
				// The progress bar is looked up lazily and kept on the activity. If the layout
				// lacks it, the reference stays null and hiding is skipped.
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar) episode
							.findViewById(R.id.download_progress);
				}
				
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				
				episode.updateDownloadMenu();

				// A missing AUTOPLAY extra counts as false, so only a download sent with autoplay
				// starts playback here.
				boolean autoPlay = intent.getBooleanExtra(
						"com.mivorio.dev232445.app387456.extra.AUTOPLAY", false);
				if (autoPlay) {
						episode.showStatus(CacheStatus.PLAYING);
						// -1 means no bound audio service on this file; then only the status is
						// stored and the saved position is left untouched.
						int position = -1;
						if (toFile != null && episode.cacheService != null
								&& episode.playlist != null) {
							// The position is copied only when the bound service's current item
							// has this URI. For example, a service at 42000 on this file stores
							// 42000 together with PLAYING; otherwise only the status is written.
							if (episode.audioService != null && toFile.equals(episode.audioService.getCurrentItem().getUri())) {
								position = episode.audioService.getPosition();
							}
							if (position != -1) {
								episode.cacheService.setPositionAndStatus(toFile,
										position, CacheStatus.PLAYING);
							} else {
								episode.cacheService.setStatus(toFile,
										CacheStatus.PLAYING);
							}
						}

						// Play locally
						Intent playIntent = new Intent(
								"com.mivorio.dev232445.app387456.audio.action.PLAY", null, episode
										.getApplicationContext(),
								AudioService.class);
						playIntent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX",
								episode.trackIndex);
						// Player type 2 is the value the audio-state receiver accepts, so the
						// state broadcasts that follow this play are applied to the screen.
						playIntent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE",
								2);
						// startPlayback starts the service and binds to it when no binding exists,
						// so playback can begin even without an audio connection.
						episode.startPlayback(playIntent);
				} else {
					episode.showStatus(CacheStatus.DOWNLOADED);
					// Same bookkeeping as the autoplay branch, but the file is recorded as
					// DOWNLOADED and nothing is played.
					int position = -1;
					if (toFile != null && episode.cacheService != null
							&& episode.playlist != null) {
						if (episode.audioService != null && toFile.equals(episode.audioService.getCurrentItem().getUri())) {
							position = episode.audioService.getPosition();
						}
						if (position != -1) {
							episode.cacheService.setPositionAndStatus(toFile, position,
									CacheStatus.DOWNLOADED);
						} else {
							episode.cacheService.setStatus(toFile, CacheStatus.DOWNLOADED);
						}
					}
				}

			}
		} else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED".equals(action)) {
			String uri = intent
					.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if (uri != null && uri.length() > 0
					&& uri.equals(episode.getCurrentUrl())) {
				episode.setStatusMessage(context
						.getString(R.string.status_deleted));
				
				// The handler is final and created with the activity. The task built around this
				// receiver runs 4500 ms (4.5 s) later on the main thread.
				if (episode.handler != null) {
					episode.handler.postDelayed(new Podcast9265_Episode$ClearStatusRunnable(this), 4500);
				}
				
				Toast.makeText(episode,
						context.getString(R.string.downloaded_file_deleted),
						Toast.LENGTH_LONG).show();

			}
		} else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED".equals(action)) {
			String uri = intent
					.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if (uri != null && uri.length() > 0
					&& uri.equals(episode.getCurrentUrl())) {

				episode.showStatus(CacheStatus.CANCELLED);
				
				episode.updateDownloadMenu();
			}
		} else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR".equals(action)) {
			String uri = intent
					.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if (uri != null && uri.length() > 0
					&& uri.equals(episode.getCurrentUrl())) {
				String message = intent
						.getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");

				// A non-empty error text is shown through the error_message format. A missing or
				// empty one falls back to the generic ERROR label.
				if (message != null && message.length() > 0) {
					episode.setStatusMessage(context.getString(
							R.string.error_message, message));
				} else {
					episode.showStatus(CacheStatus.ERROR);
				}
				
				episode.updateDownloadMenu();
			}
		} else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// STATUS_CHANGE names the file in the FILE extra instead of FROM_URI, but is matched
			// against the current URL the same way.
			String file = intent
					.getStringExtra("com.mivorio.dev232445.app387456.extra.FILE");
			if (file != null && file.length() > 0
					&& file.equals(episode.getCurrentUrl())) {
				
				String value = intent
						.getStringExtra("com.mivorio.dev232445.app387456.extra.STATUS");

				if (value != null) {
					// valueOf needs an exact CacheStatus constant name. Any other string throws
					// IllegalArgumentException out of onReceive.
					CacheStatus status = CacheStatus.valueOf(value);
					
					episode.showStatus(status);
					episode.updateDownloadMenu();
				}
			}
		}
	}

}
