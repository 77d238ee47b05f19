/*
 * Reacts to audio-cache broadcasts for the episode activity it was built with. It acts only when
 * the broadcast names this screen's cache file or the activity's current track URI. Each branch
 * compares the file or URI extra with the episode's current URL, then updates the status text, the
 * download progress bar and the download menu items through the episode's static entry points and
 * updateDownloadItems. When a finished or already-cached file carries the autoplay flag, it
 * records PLAYING in the cache service and starts the audio service on the episode's current
 * track.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast9259_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {

	/**
	 * Activity whose views, handler and services every branch updates; the receiver keeps no state
	 * of its own.
	 */
	final Podcast9259_Episode episode;

	public Podcast9259_Episode$AudioCacheServiceReceiver(Podcast9259_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.LOADED".equals(action)) {
    		String fileName = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FILENAME");
    		// Only the load of this screen's own cache file triggers a menu refresh; loads of any
    		// other cache file are ignored.
    		if (fileName != null && fileName.equals("Podcast9259_cache.dat")) {
    			episode.updateDownloadItems();
    		}
		}
		else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String fileName = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			// A null or empty URI never matches, so broadcasts about other episodes leave this
			// screen unchanged.
			if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentUrl())) {
				episode.updateDownloadItems();
			}
		}
		else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED".equals(action) || 
		        "com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String fileName = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentUrl())) {
				// The progress bar is hidden before the menu refresh, so a completed or
				// already-cached file never keeps a stale bar.
				Podcast9259_Episode.hideDownloadProgress(episode);
	        	episode.updateDownloadItems();
	        	// The autoplay extra defaults to false, so a broadcast without it only marks the
	        	// file DOWNLOADED.
	        	if (intent.getBooleanExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false)) {
	       	    	Intent audioIntent = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
		    		Podcast9259_Episode.showStatus(episode, CacheStatus.PLAYING);
		    		// Recorded before the service is started; saveCacheState stores the live
		    		// position too when the bound audio service already holds this file, and
		    		// otherwise only the status.
		    		Podcast9259_Episode.saveCacheState(episode, fileName, CacheStatus.PLAYING);
		        	audioIntent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", episode.currentTrack);
		        	// Player type 2 is the value the audio-service receiver requires before it
		        	// applies state broadcasts to this screen.
		        	audioIntent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
		    		Podcast9259_Episode.launchAudioService(episode, audioIntent);
	        	}
	        	else {
		    		Podcast9259_Episode.showStatus(episode, CacheStatus.DOWNLOADED);
		    		Podcast9259_Episode.saveCacheState(episode, fileName, CacheStatus.DOWNLOADED);
	        	}
			}
		}
		else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED".equals(action)) {
			String fileName = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentUrl())) {					
				episode.setStatusText(context.getString(R.string.status_deleted));

				if (episode.handler != null) {
					// The deleted text set above stays visible until the refresher posted here
					// runs 4500 ms later on the activity's handler.
					episode.handler.postDelayed(new CacheReceiverRefresher(this), 4500L);
				}
	        	Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}
		}
		else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED".equals(action)) {
			String fileName = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentUrl())) {
				Podcast9259_Episode.showStatus(episode, CacheStatus.CANCELLED);
	        	episode.updateDownloadItems();
			}
		}
		else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR".equals(action)) {
			String fileName = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentUrl())) {
				String message = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");
				// A non-empty message from the cache service is formatted into the error string; a
				// null or empty one falls back to the generic ERROR label.
				if (message != null && message.length() > 0) {
					episode.setStatusText(context.getString(R.string.error_message, message));
				}
				else {
					Podcast9259_Episode.showStatus(episode, CacheStatus.ERROR);
				}
				episode.updateDownloadItems();
			}
		}
		else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			String fileName = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FILE");
			// This branch reads the URI from the FILE extra, not FROM_URI as the other branches
			// do.
			if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentUrl())) {
				String status = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.STATUS");
				if (status != null) {
		        	// Enum valueOf throws IllegalArgumentException for a string that is not a
		        	// CacheStatus constant name.
		        	CacheStatus fileStatus = CacheStatus.valueOf(status);
					Podcast9259_Episode.showStatus(episode, fileStatus);
					episode.updateDownloadItems();
				}
			}
		}
	}
}
