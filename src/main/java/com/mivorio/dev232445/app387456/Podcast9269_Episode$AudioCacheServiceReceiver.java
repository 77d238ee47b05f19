/*
 * Reacts to audio-cache broadcasts for the episode screen it was built with, updating that
 * screen's status text, download progress bar and menu items. Every branch except LOADED first
 * reads a URI extra and acts only when it equals the episode's current URI, so events for other
 * tracks leave the screen unchanged. When a download finishes or the file is already cached, it
 * hides the progress bar and refreshes the menu. It then either records PLAYING and starts the
 * audio service, or records DOWNLOADED, depending on the AUTOPLAY extra. All work goes through the
 * episode's package-visible fields and methods.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast9269_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {

	/**
	 * Activity whose views, services and track index every branch reads and updates; set once in
	 * the constructor.
	 */
	final Podcast9269_Episode episode;
	
	public Podcast9269_Episode$AudioCacheServiceReceiver(Podcast9269_Episode parent) {
		episode = parent;
	}
	
	@Override
	public void onReceive(Context context, Intent receivedIntent) {
		String action = receivedIntent.getAction();
		// LOADED carries a file name rather than a URI, and only the cache file the episode saves
		// in onStop leads to a menu refresh.
		if("com.mivorio.dev232445.app387456.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = receivedIntent.getStringExtra("com.mivorio.dev232445.app387456.extra.FILENAME");
            if(filename != null && filename.equals("Podcast9269_cache.dat")) {
            	episode.updateOptionItems();
            }
        }
        else if("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            String url = receivedIntent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
	        // Missing and empty URIs are skipped before comparing, because getCurrentUri returns
	        // an empty string when no playlist is loaded and would otherwise match an empty extra.
	        if(url != null && url.length() > 0) {
	        	String currentUri = episode.getCurrentUri();
	        	if(url.equals(currentUri)) {
	        		episode.updateOptionItems();
	        	}
	        }
        }
        else if("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String url = receivedIntent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
	        if(url != null && url.length() > 0) {
	        	String currentUri = episode.getCurrentUri();
	        	if(url.equals(currentUri)) {
	                // The progress bar is looked up lazily and kept on the episode, where the
	                // download receiver reuses it; if the layout has no such view it stays null
	                // and the hide step is skipped.
	                if(episode.downloadProgress == null) {
	                	episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
	                }
	                if(episode.downloadProgress != null) {
	                    episode.downloadProgress.setVisibility(View.GONE);
	                }
	        		episode.updateOptionItems();
	                // AUTOPLAY defaults to false, so a broadcast without the extra only marks the
	                // file as downloaded.
	                boolean autoplay = receivedIntent.getBooleanExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false);
	                if(autoplay) {
    					// PLAYER_TYPE 2 matches the player type that the audio-service receiver
    					// accepts as belonging to this screen.
    					Intent serviceParams = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
        				episode.showState(CacheStatus.PLAYING);
                    	if(url != null && episode.cacheService != null && episode.playlist != null) {
        					// seekPos stays -1 unless the audio service is on this same URI; in
        					// that case the live playback position is stored together with the
        					// PLAYING status, otherwise only the status is changed.
        					int seekPos = -1;
        					if(episode.audioService != null && url.equals(episode.audioService.getCurrentItem().getUri())) seekPos = episode.audioService.getPosition();
        					if(seekPos != -1) episode.cacheService.setPositionAndStatus(url, seekPos, CacheStatus.PLAYING);
        					else episode.cacheService.setStatus(url, CacheStatus.PLAYING);
                    	}
	    				serviceParams.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", episode.currentTrack);
	    				serviceParams.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
	            	    episode.startAudioService(serviceParams);
	                }
	                else {
	    				// Without autoplay the same position bookkeeping runs, recording
	    				// DOWNLOADED instead of PLAYING.
	    				episode.showState(CacheStatus.DOWNLOADED);
	                	if(url != null && episode.cacheService != null && episode.playlist != null) {
	    					int seekPos = -1;
	    					if(episode.audioService != null && url.equals(episode.audioService.getCurrentItem().getUri())) seekPos = episode.audioService.getPosition();
	    					if(seekPos != -1) episode.cacheService.setPositionAndStatus(url, seekPos, CacheStatus.DOWNLOADED);
	    					else episode.cacheService.setStatus(url, CacheStatus.DOWNLOADED);
	                	}
	                }
                }
			}
        }
		else if("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED".equals(action)) {
	        String url = receivedIntent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
	        if(url != null && url.length() > 0) {
	        	String currentUri = episode.getCurrentUri();
	        	if(url.equals(currentUri)) {
	        		// The deleted notice appears at once; when a handler exists, a
	        		// PlaybackStateUpdater built with this receiver is posted to run 4.5 seconds
	        		// later.
	        		episode.setStatusText(context.getString(R.string.status_deleted));
	        		if(episode.handler != null) {
	        			final long delayMillis = 4500;
	        			episode.handler.postDelayed(new PlaybackStateUpdater(this), delayMillis);
	        		}
		    		String message = context.getString(R.string.downloaded_file_deleted);
	        		// The toast uses the episode activity as its context rather than the broadcast
	        		// context.
	        		Toast.makeText(episode, message, Toast.LENGTH_LONG).show();
	        	}
	        }			
		}
		else if("com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED".equals(action)) {
	        String url = receivedIntent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
	        if(url != null && url.length() > 0) {
	        	String currentUri = episode.getCurrentUri();
	        	if(url.equals(currentUri)) {
	        		episode.showState(CacheStatus.CANCELLED);
	        		episode.updateOptionItems();
	        	}
	        }			
		}
		else if("com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR".equals(action)) {
	        String url = receivedIntent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
	        if(url != null && url.length() > 0) {
	        	String currentUri = episode.getCurrentUri();
	        	if(url.equals(currentUri)) {
	                // A non-empty error message from the service is formatted into the status
	                // line; a missing or empty one falls back to the generic ERROR label.
	                String message = receivedIntent.getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");
	        		if(message != null && message.length() > 0) {
		        		String text = context.getString(R.string.error_message, message);
	                    episode.setStatusText(text);
	        		}
	        		else {
	        			episode.showState(CacheStatus.ERROR);
	        		}
	        		episode.updateOptionItems();
	        	}
	        }			
		}
		else if("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
	        // STATUS_CHANGE names the file in the FILE extra instead of FROM_URI.
	        String uri = receivedIntent.getStringExtra("com.mivorio.dev232445.app387456.extra.FILE");
			if(uri != null && uri.length() > 0) {
				if(uri.equals(episode.getCurrentUri())) {
					String status = receivedIntent.getStringExtra("com.mivorio.dev232445.app387456.extra.STATUS");
					if(status != null) {
						// The STATUS string must be the exact name of a CacheStatus constant;
						// valueOf throws IllegalArgumentException for any other text, and nothing
						// here catches it.
						CacheStatus cacheState = CacheStatus.valueOf(status);
						episode.showState(cacheState);
						episode.updateOptionItems();
					}
				}
			}
		}
	}
	
}
