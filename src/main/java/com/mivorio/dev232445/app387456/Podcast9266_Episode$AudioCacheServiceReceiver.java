/*
 * Updates the episode screen when the audio cache service broadcasts a change. Each branch matches
 * one action string, compares the URI extra with the screen's current track URI, and only on a
 * match touches the status text, the download progress bar and the download menu items of the held
 * episode activity. On a DOWNLOADED or ALREADY_IN_CACHE match it also records a PLAYING or
 * DOWNLOADED status with the cache service. When the broadcast asks for autoplay, it then starts
 * the audio service on the episode's track index. The episode registers this receiver in onStart
 * and unregisters it in onStop, so the service fields it reads may be null whenever the services
 * are unbound.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast9266_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    
	/**
	 * Activity whose package-private fields and methods every branch reads and writes; the
	 * receiver keeps no other state.
	 */
	final Podcast9266_Episode episode;

	public Podcast9266_Episode$AudioCacheServiceReceiver(final Podcast9266_Episode episode) {
		this.episode = episode;
	}

	@Override
    public void onReceive(final Context context, final Intent intent) {
    	final String action = intent.getAction();
   		// LOADED is matched by file name rather than URI, and only for the cache file the episode
   		// saves in onStop. After that file is loaded, the cached flags behind the download menu
   		// items can differ, so they are recomputed.
   		if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.LOADED".equals(action)) {
    		final String downloadFromUri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FILENAME");
			if (downloadFromUri != null && downloadFromUri.equals("Podcast9266_cache.dat")) {
				episode.updateDownloadItems();
			}

   		} else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADING".equals(action)) {
    		final String downloadFromUri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			// The empty-string test matters because getCurrentUri returns "" when no track is
			// shown; without it, an empty extra would count as a match.
			if (downloadFromUri != null && downloadFromUri.length() > 0) {
				if (downloadFromUri.equals(episode.getCurrentUri())) {
					episode.updateDownloadItems();
				}
			}
    		
   		} else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED".equals(action) || 
    			"com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
    		final String downloadFromUri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if (downloadFromUri != null && downloadFromUri.length() > 0) {
				if (downloadFromUri.equals(episode.getCurrentUri())) {
					// The progress bar is looked up lazily and kept in the episode's field; the
					// file downloader receiver fills the same field the same way, so either
					// receiver may be the first to find it.
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						// The download for this URI has ended, so the bar is hidden before the
						// menu items are recomputed.
						episode.downloadProgress.setVisibility(View.GONE);
					}
					episode.updateDownloadItems();

					// Determine if we should autoplay or not
	    			final boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false);
					// AUTOPLAY defaults to false, so a broadcast without it only marks the file
					// DOWNLOADED.
					if (autoPlay == true) {
						// Same PLAY intent shape as startPlayback builds: the episode's track
						// index plus PLAYER_TYPE 2.
						final Intent audioIntent = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
						episode.setStatus(CacheStatus.PLAYING);
						// Cache bookkeeping happens only while the cache service is bound and a
						// playlist is loaded; otherwise only the on-screen label changes.
						if (downloadFromUri != null && episode.audioCacheService != null && episode.playlist != null) {
							// -1 stands for no bound audio service on this file; then the status is
							// set without a position.
							final int currentPosition = ((episode.audioService != null && downloadFromUri.equals(episode.audioService.getCurrentItem().getUri())) ? episode.audioService.getPosition() : -1);
							// For example, if the audio service is 73000 ms into this same file,
							// 73000 is stored together with PLAYING; otherwise only the status is
							// passed.
							if (currentPosition != -1) {
								episode.audioCacheService.setPositionAndStatus(downloadFromUri, currentPosition, CacheStatus.PLAYING);
							} else {
								episode.audioCacheService.setStatus(downloadFromUri, CacheStatus.PLAYING);
							}
						}
						// The index comes from the screen, not the broadcast. startAudio starts
						// the service and then either binds it or refreshes the seek bar.
						audioIntent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", episode.trackIndex);
						audioIntent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
						episode.startAudio(audioIntent);
					} else {
						// Without autoplay the same bookkeeping runs, but with DOWNLOADED in place
						// of PLAYING.
						episode.setStatus(CacheStatus.DOWNLOADED);
						if (downloadFromUri != null && episode.audioCacheService != null && episode.playlist != null) {
							final int currentPosition = ((episode.audioService != null && downloadFromUri.equals(episode.audioService.getCurrentItem().getUri())) ? episode.audioService.getPosition() : -1);
							if (currentPosition != -1) {
								episode.audioCacheService.setPositionAndStatus(downloadFromUri, currentPosition, CacheStatus.DOWNLOADED);
							} else {
								episode.audioCacheService.setStatus(downloadFromUri, CacheStatus.DOWNLOADED);
							}
						}
					}
				}
			}
	        
   		} else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED".equals(action)) {
    		// DELETED shows the deleted message, schedules a runnable built from this receiver and
    		// shows a long toast, all only for the current URI.
    		final String removedFromUri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if (removedFromUri != null && removedFromUri.length() > 0) {
				if (removedFromUri.equals(episode.getCurrentUri())) {
    				episode.setStatusText(context.getString(R.string.status_deleted));
    		        if (episode.handler != null) {
    			        // The runnable runs on the activity's handler 4500 ms later, so the
    			        // deleted message stays up at least that long.
    			        episode.handler.postDelayed(new EpisodeCacheStateRunnable(this), 4500);
    		        }
					Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			}
	        
    	} else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED".equals(action)) {
			final String cancelledFromUri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if (cancelledFromUri != null && cancelledFromUri.length() > 0) {
				if (cancelledFromUri.equals(episode.getCurrentUri())) {
					// Unlike the file downloader's CANCELLED branch, this one leaves the progress
					// bar as it is.
					episode.setStatus(CacheStatus.CANCELLED);
					episode.updateDownloadItems();
				}
			}

    	} else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR".equals(action)) {
    		final String fromUri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
   			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentUri())) {
	    			// A non-empty message is formatted into the error_message string; a missing or
	    			// empty one falls back to the generic ERROR label. Both paths refresh the menu
	    			// items.
	    			String errorMessage = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");
	    			if (errorMessage != null && errorMessage.length() > 0) {
	    				episode.setStatusText(context.getString(R.string.error_message, errorMessage));
	    			} else {
	    				episode.setStatus(CacheStatus.ERROR);
	    			}
					episode.updateDownloadItems();
				}
	    	}
    		
    	} else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
    		// STATUS_CHANGE carries its URI under the FILE extra, not FROM_URI.
    		final String statusChangeUri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FILE");
			if (statusChangeUri != null && statusChangeUri.length() > 0) {
				if (statusChangeUri.equals(episode.getCurrentUri())) {
					final String statusChange = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.STATUS");
					if (statusChange != null) {
						// Enum.valueOf throws IllegalArgumentException for a name that is not a
						// CacheStatus constant, and nothing here catches it; a null STATUS is
						// skipped just above.
						final CacheStatus status = CacheStatus.valueOf(statusChange);
						episode.setStatus(status);
						episode.updateDownloadItems();
					}
				}
			}
    	}
	}
}
