/*
 * Turns audio-cache broadcasts into screen updates for the episode activity passed to the
 * constructor. Each branch first checks that the broadcast's FROM_URI, FILE or FILENAME extra
 * names what the activity cares about, usually its current track URI. It then calls back into the
 * activity to redraw the status text, the progress bar and the download menu. A finished download
 * with the autoplay extra set goes on to start playback through the activity, using its track
 * index and handler.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast9262_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {

	/**
	 * Activity whose views and service references every branch reads and updates; fixed at
	 * construction.
	 */
	final Podcast9262_Episode episode;

	public Podcast9262_Episode$AudioCacheServiceReceiver(Podcast9262_Episode episode) {
		super();
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

        if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.LOADED".equals(action)) {
            // Cache has been loaded
            String filename = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FILENAME");
            // Compared with the cache file name rather than the track URI, so loading that file
            // refreshes the menu whatever track is shown.
            if ((filename != null) && filename.equals(Podcast9262_Episode.AUDIO_CACHE_FILENAME)) {
            	episode.updateDownloadMenu();
            }
        } else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADING".equals(action)) {
        	// Download is about to start
			String uri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			// The length check stops an empty extra from matching the empty string getCurrentUri
			// returns when no playlist is set.
			if ((uri != null) && (uri.length() > 0) && uri.equals(episode.getCurrentUri())) {
				episode.updateDownloadMenu();
			}
        } else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED".equals(action) ||
        		"com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
        	// File(s) have been downloaded and can now be played
			String uri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			// A file already in the cache takes the same path as a fresh download: progress is
			// hidden, the menu is refreshed, and the file is then played or marked downloaded.
			if ((uri != null) && (uri.length() > 0) && uri.equals(episode.getCurrentUri())) {
				episode.hideDownloadProgress();
				episode.updateDownloadMenu();
				// A missing AUTOPLAY extra counts as false, so the file is only marked DOWNLOADED.
				boolean autoplay = intent.getBooleanExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false);
				if (autoplay) {
					// The play intent carries the shown track index and player type 2, the same
					// type AudioServiceReceiver requires before it applies player state.
					Intent playIntent = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
					episode.showStatus(CacheStatus.PLAYING);
			        // Through updateCacheStatus, the audio service's position is stored with the
			        // status when the service is on this same URI.
			        episode.updateCacheStatus(uri, CacheStatus.PLAYING);
			        playIntent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", episode.trackIndex);
			        playIntent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
		            episode.startPlayback(playIntent);			  
				} else {
					episode.showStatus(CacheStatus.DOWNLOADED);
			        episode.updateCacheStatus(uri, CacheStatus.DOWNLOADED);
				}
			}
        } else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if ((uri != null) && (uri.length() > 0) && uri.equals(episode.getCurrentUri())) {
        		episode.setStatusMessage(context.getString(R.string.status_deleted));
	            if (episode.handler != null) {
	            	// After showing the deleted message, a PlaybackStateRunnable is posted to run
	            	// 4500 ms later.
	            	episode.handler.postDelayed(new PlaybackStateRunnable(this), 4500);
	            }
        		Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}
        } else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if ((uri != null) && (uri.length() > 0) && uri.equals(episode.getCurrentUri())) {
				episode.showStatus(CacheStatus.CANCELLED);
				episode.updateDownloadMenu();
			}
        } else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if ((uri != null) && (uri.length() > 0) && uri.equals(episode.getCurrentUri())) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");
	    		// A non-empty service message is shown through the error_message format; a null or
	    		// empty one falls back to the generic ERROR label.
	    		if ((errorMessage != null) && (errorMessage.length() > 0)) {
	    			episode.setStatusMessage(context.getString(R.string.error_message, errorMessage));
	    		} else {
    				episode.showStatus(CacheStatus.ERROR);
	    		}
				episode.updateDownloadMenu();
			}
        } else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
        	String filename = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FILE");
        	// STATUS_CHANGE names the file in the FILE extra, and that value is compared with the
        	// current track URI.
        	if ((filename != null) && (filename.length() > 0) && filename.equals(episode.getCurrentUri())) {
    			String statusString = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.STATUS");
    			if (statusString != null) {
        			// The STATUS extra must be the exact name of a CacheStatus constant, since
        			// valueOf throws IllegalArgumentException for any other text.
        			CacheStatus cacheStatus = CacheStatus.valueOf(statusString);
        			episode.showStatus(cacheStatus);
        			episode.updateDownloadMenu();
    			}
        	}
        }
	}
}
