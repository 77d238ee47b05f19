/*
 * Passes audio cache service broadcasts on to the episode screen it was built with. Apart from the
 * cache-file LOADED message, it acts only on messages whose URI extra is non-empty and equal to
 * the episode's getCurrentFileUrl(). Each branch updates the status text, the download progress
 * bar and the download menu items through the episode's helpers. A finished download flagged for
 * autoplay also records PLAYING and sends a play intent through the episode. The episode creates
 * and registers this receiver in onStart and unregisters it in onStop, so it only reacts while the
 * screen is started.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

// handles messages from the AudioCache service
public class Podcast9261_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	/**
	 * The screen every branch reads from and updates; it is set once in the constructor and never
	 * replaced.
	 */
	final Podcast9261_Episode episode;

	public Podcast9261_Episode$AudioCacheServiceReceiver(final Podcast9261_Episode episode)
	{
		super();
		
		// cache the handle to the parent activity
		this.episode = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// LOADED names a cache file rather than an item URI. Only the file name the episode itself
		// writes in onStop leads to a menu refresh; any other cache file is ignored.
		if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.LOADED".equals(action)) {
			String fileName = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FILENAME");				
			if (fileName != null && 
				fileName.equals("Podcast9261_cache.dat"))
				episode.updateDownloadItems();
		}
		else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			// DOWNLOADING only refreshes the download menu items. The progress bar itself is
			// driven by the file downloader's PROGRESS broadcasts.
			String fromUri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			// if the download status change was for this item, update progress
			if (fromUri != null && 
				fromUri.length() > 0 &&
				fromUri.equals(episode.getCurrentFileUrl())) {
				episode.updateDownloadItems();
			}				
		}
		else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED".equals(action) ||
				 "com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			// An item that was already in the cache is handled exactly like one whose download has
			// just finished.
			String fromUri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			// if the download status change was for this item, update progress
			if (fromUri != null && 
				fromUri.length() > 0 &&
				fromUri.equals(episode.getCurrentFileUrl())) {
				// The progress bar is hidden before the menu refresh, so the screen no longer
				// shows a download once the file is available.
				Podcast9261_Episode.hideDownloadProgress(episode);
				episode.updateDownloadItems();
				
				// AUTOPLAY defaults to false, so a broadcast without that extra only records and
				// shows DOWNLOADED.
				boolean playAfterDownload = intent.getBooleanExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false);
				if (playAfterDownload == true) {
					// prepare intent to play the downloaded file
			    	Intent localIntent = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
			    	Podcast9261_Episode.showCacheStatus(episode, CacheStatus.PLAYING);
			    	// The playback position is stored with the status only when the service's
			    	// current item has this same URI.
			    	Podcast9261_Episode.saveCacheStatus(episode, fromUri, CacheStatus.PLAYING);
			    	localIntent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", episode.trackIndex);
					// send player type value
					localIntent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
			    	Podcast9261_Episode.sendPlayIntent(episode, localIntent);
				}
				else {
					Podcast9261_Episode.showCacheStatus(episode, CacheStatus.DOWNLOADED);
					Podcast9261_Episode.saveCacheStatus(episode, fromUri, CacheStatus.DOWNLOADED);
				}
			}
		}
		else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			// if the download status change was for this item, update progress
			if (fromUri != null && 
				fromUri.length() > 0 &&
				fromUri.equals(episode.getCurrentFileUrl())) {
				// After the deleted status is shown, a DeleteRunnable wrapping this receiver runs
				// on the episode's handler 4.5 seconds later, and a long toast confirms the
				// deletion.
				episode.showStatus(context.getString(R.string.status_deleted));
				if (episode.handler != null)
					episode.handler.postDelayed(new DeleteRunnable(this), 4500);
				Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}				
		}
		else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			// if the download status change was for this item, update progress
			if (fromUri != null && 
				fromUri.length() > 0 &&
				fromUri.equals(episode.getCurrentFileUrl())) {
				Podcast9261_Episode.showCacheStatus(episode, CacheStatus.CANCELLED);
				episode.updateDownloadItems();
			}				
		}
		else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			// if the download status change was for this item, update progress
			if (fromUri != null && 
				fromUri.length() > 0 &&
				fromUri.equals(episode.getCurrentFileUrl())) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");
				// A non-empty error message is shown through the formatted error string. A null or
				// empty one falls back to the generic ERROR label.
				if (errorMessage != null &&
					errorMessage.length() > 0)
					episode.showStatus(context.getString(R.string.error_message, errorMessage));
				else
					Podcast9261_Episode.showCacheStatus(episode, CacheStatus.ERROR);
				episode.updateDownloadItems();
			}				
		}
		else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// STATUS_CHANGE names its item with the FILE extra instead of FROM_URI, but applies
			// the same current-track match.
			String fromUri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FILE");
			// if the download status change was for this item, update progress
			if (fromUri != null && 
				fromUri.length() > 0 &&
				fromUri.equals(episode.getCurrentFileUrl())) {
				String statusString = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.STATUS");
				if (statusString != null) {
					// The STATUS extra must be the exact name of a CacheStatus constant, because
					// valueOf throws IllegalArgumentException for any other string.
					CacheStatus newStatus = CacheStatus.valueOf(statusString);
					Podcast9261_Episode.showCacheStatus(episode, newStatus);
					episode.updateDownloadItems();
				}
			}				
		}
	}
};
