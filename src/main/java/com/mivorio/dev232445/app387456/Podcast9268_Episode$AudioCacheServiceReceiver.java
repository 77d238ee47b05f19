/*
 * Turns audio-cache broadcasts into updates on the episode screen that registered this receiver.
 * Every branch except LOADED acts only when the broadcast's URI extra equals
 * episode.getCurrentUri(), so news about other episodes is dropped. The length check also stops an
 * empty extra from matching the empty string that getCurrentUri returns when no track is shown. A
 * finished or already-cached download hides the progress bar and records the new status, with the
 * player's position when the service is on the same file. If AUTOPLAY was set, it then starts
 * playback through episode.bindAudioService, reading and writing the activity's package-private
 * fields directly.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast9268_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Set once by the constructor; the activity creates this receiver in onStart, and onStop
	 * unregisters it and drops its reference.
	 */
	final Podcast9268_Episode episode;
	
	public Podcast9268_Episode$AudioCacheServiceReceiver(Podcast9268_Episode episode) {
		super();
		this.episode = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.LOADED".equals(action)) {
			// LOADED matches on the cache file name, the same name onStop passes to saveCache,
			// rather than on an episode URI.
			String filename = "Podcast9268_cache.dat";
			String currentFile = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FILENAME");
			if (currentFile != null && currentFile.equals(filename)) {
				this.episode.updateDownloadItems();
			}			
		} else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if (file != null && file.length() > 0 && file.equals(this.episode.getCurrentUri())) {
				this.episode.updateDownloadItems();
			}
		} else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED".equals(action) ||
				"com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if (file != null && file.length() > 0 && file.equals(this.episode.getCurrentUri())) {
				// The bar may not have been looked up yet if no progress broadcast has arrived, so
				// it is fetched here before being hidden.
				if (this.episode.downloadProgress == null)
					this.episode.downloadProgress = (ProgressBar)this.episode.findViewById(R.id.download_progress);
				if (this.episode.downloadProgress != null)
					this.episode.downloadProgress.setVisibility(View.GONE);

				this.episode.updateDownloadItems();
				// A missing AUTOPLAY extra counts as false, so the file is only marked as
				// downloaded.
				boolean playRequested = intent.getBooleanExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false);
				
				if (playRequested) {
					Intent playIntent = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY",
							null, this.episode.getApplicationContext(), AudioService.class);
					this.episode.updateStatusText(CacheStatus.PLAYING);
					if (file != null && this.episode.audioCache != null 
							&& this.episode.playlist != null) {
						// -1 means the service is not on this file, and then only the status is
						// written, leaving the stored position alone; if the service is on this
						// URI at position 42000, both that position and the status are saved.
						int position = -1;
						if (this.episode.audioService != null && file.equals(this.episode.audioService.getCurrentItem().getUri())) {
							position = this.episode.audioService.getPosition();
						}
						if (position != -1)
							this.episode.audioCache.setPositionAndStatus(file, position, CacheStatus.PLAYING);
						else
							this.episode.audioCache.setStatus(file, CacheStatus.PLAYING);
					}
					playIntent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", this.episode.trackIndex);
					// PLAYER_TYPE 2 is the value AudioServiceReceiver requires before it applies
					// state broadcasts to this screen.
					playIntent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
					// Starts the service with the PLAY intent and binds only if not yet bound;
					// when already bound it just refreshes the seek bar.
					this.episode.bindAudioService(playIntent);
				} else {
					// Downloaded for later listening
					this.episode.updateStatusText(CacheStatus.DOWNLOADED);
					if (file != null && this.episode.audioCache != null
							&& this.episode.playlist != null) {
						int position = -1;
						if (this.episode.audioService != null && file.equals(this.episode.audioService.getCurrentItem().getUri())) {
							position = this.episode.audioService.getPosition();
						}
						if (position != -1)
							this.episode.audioCache.setPositionAndStatus(file, position, CacheStatus.DOWNLOADED);
						else 
							this.episode.audioCache.setStatus(file, CacheStatus.DOWNLOADED);
					}
				}
			}	
		} else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if (file != null && file.length() > 0 && file.equals(this.episode.getCurrentUri())) {
				this.episode.setStatusText(context.getString(R.string.status_deleted));
				// Posts a task built with this receiver to run 4500 ms (4.5 s) later on the
				// activity's handler; until something else updates it, the status keeps the
				// deleted message.
				if (this.episode.handler != null) {
					this.episode.handler.postDelayed(
							new ReceiverStateTask(this), 4500);
				}
				Toast.makeText(this.episode, context.getString(R.string.downloaded_file_deleted),
						Toast.LENGTH_LONG).show();
			}
		} else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if (file != null && file.length() > 0 && file.equals(this.episode.getCurrentUri())) {
				this.episode.updateStatusText(CacheStatus.CANCELLED);
				this.episode.updateDownloadItems();
			}
		} else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR".equals(action)) {
			String url = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if (url != null && url.length() > 0 && url.equals(this.episode.getCurrentUri())) {
				String error = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");
				// A non-empty message is shown through the error_message format; otherwise the
				// generic ERROR label is used.
				if (error != null && error.length() > 0)
					this.episode.setStatusText(context.getString(R.string.error_message, error));
				else
					this.episode.updateStatusText(CacheStatus.ERROR);
				
				this.episode.updateDownloadItems();
			}
		} else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// STATUS_CHANGE carries the URI in the FILE extra, not in FROM_URI.
			String file = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FILE");
			if (file != null && file.length() > 0 && file.equals(this.episode.getCurrentUri())) {
				String statusValue = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.STATUS");
				if (statusValue != null) {
					// The STATUS extra must hold an exact constant name such as "DOWNLOADED"; any
					// other text makes the enum's valueOf throw IllegalArgumentException.
					CacheStatus status = CacheStatus.valueOf(statusValue);
					this.episode.updateStatusText(status);
					this.episode.updateDownloadItems();
				}
			}
		}
	}
}
