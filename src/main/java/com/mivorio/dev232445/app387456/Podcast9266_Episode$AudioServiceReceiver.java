/*
 * Reacts to audio service broadcasts on behalf of the episode screen. STATE_CHANGED updates the
 * buttons, time ticker, seek bar and status only when the broadcast comes from player type 2 and
 * names this screen's track in its playlist; any other state change resets progress and shows the
 * play button. POSITION_CHANGED moves the seek bar and stores the position with the cache service,
 * and TRACK_CHANGED reloads the screen for a different index. ERROR sets the error status only
 * while the audio service is bound.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast9266_Episode$AudioServiceReceiver extends BroadcastReceiver {
    
	/**
	 * Activity that every branch updates; the receiver lives between the episode's onStart and
	 * onStop.
	 */
	final Podcast9266_Episode episode;

	public Podcast9266_Episode$AudioServiceReceiver(final Podcast9266_Episode episode) {
		this.episode = episode;
	}

	@Override
    public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED".equals(action)) {
    		final String state = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.STATE");
    		// Defaults to 0, so a broadcast without PLAYER_TYPE fails the type-2 test and takes
    		// the reset branch.
    		final int playerType = intent.getIntExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 0);
    		final AudioItem item = intent.getParcelableExtra("com.mivorio.dev232445.app387456.extra.CURRENT_ITEM");
    		// Every test must hold. For example, if the service is on index 3 while the screen
    		// shows index 5, the playlist's current index differs from trackIndex and the screen
    		// is reset instead of updated.
    		if (playerType == 2 && episode.playlist != null && item != null && episode.playlist.getCurrentIndex() == episode.trackIndex && item.isSameAs(episode.playlist.getCurrentItem())) {
        		// PlayerState.valueOf throws NullPointerException when STATE is missing and
        		// IllegalArgumentException for an unknown name; neither is caught.
        		final PlayerState ps = PlayerState.valueOf(state);
                // The pause button shows only for Playing; every other state shows the play
                // button.
                episode.updateButtons(ps == PlayerState.Playing);
	        	if (ps == PlayerState.Playing) {
	        		episode.refreshSeekBar();
	        		episode.startTicker();
	        		// resolveStatus prefers the cache service's stored status. If the cache
	        		// reports DOWNLOADED, that label shows; if it reports NONE or is unbound,
	        		// PLAYING shows.
	        		episode.setStatus(episode.resolveStatus(episode.getCurrentUri(), CacheStatus.PLAYING));
	        	} else if (ps == PlayerState.Paused) {
	        		// pauseTicker starts the time text blinking; the other states stop it through
	        		// startTicker.
	        		episode.pauseTicker();
	        		episode.setStatus(CacheStatus.PAUSED);
	        	} else if (ps == PlayerState.Stopped) {
	        		// A stop returns the bar and time to 0:00 before the ticker stops blinking.
	        		episode.resetProgress();
	        		episode.startTicker();
	        		episode.setStatus(episode.resolveStatus(episode.getCurrentUri(), CacheStatus.STOPPED));
	        	} else if (ps == PlayerState.Preparing) {
	        		episode.startTicker();
	        		// Show "Buffering" for a remote item that is not cached
	        		if (episode.playlist != null) {
	        			final AudioItem currentItem = episode.playlist.getItem(episode.trackIndex);
	        			if (currentItem != null && currentItem.isRemote() && (episode.audioCacheService == null || !episode.audioCacheService.isCached(currentItem.getUri()))) {
	        				episode.setStatusText(episode.getString(R.string.buffering));
	        			}
	        		}
	        	}
	        	// The state is parsed a second time here; the goto-track menu item is rechecked
	        	// only on Playing.
	        	if (PlayerState.valueOf(state) == PlayerState.Playing) {
	            	episode.updateGotoItem();
	        	}

    		} else {
        		// The broadcast is not about this screen's track, so its progress and buttons go
        		// back to the idle look.
        		episode.resetProgress();
        		episode.updateButtons(false);
        		episode.startTicker();
    		}
    		
    	} else if ("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED".equals(action)) {
    		final String broadcastedUri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FILE");
    		// isCurrentUri is false for a null or empty URI, so a broadcast without FILE is
    		// ignored.
    		if (episode.isCurrentUri(broadcastedUri)) {
    			final int seekPos = intent.getIntExtra("com.mivorio.dev232445.app387456.extra.SEEK_POSITION", 0);
                // getSeekBar fills the seekBar field when it finds the view, which is why the
                // field is used directly afterwards.
                if (episode.getSeekBar() != null) {
                	episode.seekBar.setProgress(seekPos);
                	// The position is in milliseconds, for example 65000 is formatted by
                	// formatMillis as the current time.
                	episode.setCurrentTime(TimeFormatter.formatMillis(seekPos));
                }
        		if (episode.audioCacheService != null) {
        			// Storing it lets refreshSeekBar and refreshProgress restore the position
        			// later, even when the service has moved on.
        			episode.audioCacheService.setPosition(broadcastedUri, seekPos);
        		}
    		}
    		
		} else if ("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	        
    	} else if ("com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED".equals(action)) {
    		final int broadcastTrackIndex = intent.getIntExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", -1);
    		// Only a different index reloads, so a repeat of the shown index does not reset its
    		// progress.
    		if (broadcastTrackIndex != episode.trackIndex) {
    			episode.loadTrack(broadcastTrackIndex);
    		}
    		
    	} else if ("com.mivorio.dev232445.app387456.broadcast.ERROR".equals(action)) {
    		if (episode.audioService != null) {
            	// The status is set only while the audio service is bound to this activity.
            	episode.setStatus(CacheStatus.ERROR);
    		}
		}
	}
}
