/*
 * Translates audio-service broadcasts into updates of the episode screen's play and pause buttons,
 * seek bar, time labels and status text. A STATE_CHANGED event is applied only when its player
 * type is 2 and the episode has a playlist. The playlist's current index must also equal the shown
 * track, and the broadcast item must match the playlist's current item. Any other state change
 * resets the progress display and shows the play button. Position events move the seek bar and
 * store the position in the cache service, and track changes switch the displayed track.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast9269_Episode$AudioServiceReceiver extends BroadcastReceiver {

	final Podcast9269_Episode episode;
	
	public Podcast9269_Episode$AudioServiceReceiver(Podcast9269_Episode parent) {
		episode = parent;
	}
	
	@Override
	public void onReceive(Context context, Intent receivedIntent) {
        String action = receivedIntent.getAction();
        if("com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED".equals(action)) {
    		String stateName = receivedIntent.getStringExtra("com.mivorio.dev232445.app387456.extra.STATE");
    		int playerType = receivedIntent.getIntExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 0);
            // getParcelableExtra returns null when the extra is absent, which leaves
            // useThisService false.
            AudioItem currentItem = (AudioItem)receivedIntent.getParcelableExtra("com.mivorio.dev232445.app387456.extra.CURRENT_ITEM");
            boolean useThisService = false;
            if(playerType == 2) {
            	if(episode.playlist != null) {
            		if(currentItem != null) {
                		if(episode.playlist.getCurrentIndex() == episode.currentTrack) {
                    		useThisService = currentItem.isSameAs(episode.playlist.getCurrentItem());
                		}
            		}
            	}
            }
            if(useThisService) {
                // stateName must be a PlayerState constant name; a null or unknown name makes
                // valueOf throw.
                PlayerState state = PlayerState.valueOf(stateName);
                episode.updatePlayPauseButtons(state == PlayerState.Playing);
                if(state == PlayerState.Playing) {
                	episode.updateSeekBar();
                	episode.startTicker();
                	// resolveState prefers the status the cache already holds for this URI and
                	// falls back to PLAYING only when that status is NONE, so a cached status such
                	// as STREAMING stays on screen.
                	episode.showState(episode.resolveState(episode.getCurrentUri(), CacheStatus.PLAYING));
                }
                else if(state == PlayerState.Paused) {
                	episode.stopTicker();
                	episode.showState(CacheStatus.PAUSED);
                }
                else if(state == PlayerState.Stopped) {
                	episode.resetProgress();
                	episode.startTicker();
                	episode.showState(episode.resolveState(episode.getCurrentUri(), CacheStatus.STOPPED));
                }
                else if(state == PlayerState.Preparing) {
                	episode.startTicker();
	            	// While preparing, the buffering text appears only for a remote item that is
	            	// not in the cache, or when no cache service is bound.
	            	if(episode.playlist != null) {
	                	AudioItem currentTrackItem = episode.playlist.getItem(episode.currentTrack);
						if(currentTrackItem != null && currentTrackItem.isRemote() && (episode.cacheService == null || !episode.cacheService.isCached(currentTrackItem.getUri()))) {
				        	String bufferingText = episode.getString(R.string.buffering);
				        	episode.setStatusText(bufferingText);
						}
	            	}
                }
                // Parsed again from the same name, so this check sees the same state as above; the
                // goto menu item is refreshed after the rest of the screen.
                state = PlayerState.valueOf(stateName);
                if(state == PlayerState.Playing) {
    				episode.updateGotoItem();
                }
            }
            else {
            	// Another player or track is active, so the screen falls back to a zeroed display
            	// with the play button showing.
            	episode.resetProgress();
            	episode.updatePlayPauseButtons(false);
            	episode.startTicker();
            }
        }
        else if("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED".equals(action)) {
            String file = receivedIntent.getStringExtra("com.mivorio.dev232445.app387456.extra.FILE");
            // isCurrentFile rejects null or empty names, so position events without a FILE extra
            // are ignored.
            if(episode.isCurrentFile(file)) {
            	int position = receivedIntent.getIntExtra("com.mivorio.dev232445.app387456.extra.SEEK_POSITION", 0);
    			if(episode.getSeekBar() != null) {
    		        // getSeekBar has just looked up and cached the view, which is why the field
    		        // can be used directly here.
    		        episode.seekBar.setProgress(position);
    		        episode.setCurrentTime(TimeFormatter.formatMillis(position));
    			}
    			// The position is stored per file so that restoreCachedProgress can show it when
    			// the track is displayed again.
    			if(episode.cacheService != null) episode.cacheService.setPosition(file, position);
            }
		}
        else if("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // Nothing to update for text changes
        }
       	else if("com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED".equals(action)) {
       		int newIndex = receivedIntent.getIntExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", -1);
       		// A missing TRACK_INDEX gives -1; only an index different from the shown track
       		// triggers showTrack, so the same track is not redrawn.
       		if(newIndex != episode.currentTrack) {
       			episode.showTrack(newIndex);
       		}
       	}
        else if("com.mivorio.dev232445.app387456.broadcast.ERROR".equals(action)) {
        	// The ERROR label is shown only while an audio service is bound, and this event is not
        	// filtered by URI.
        	if(episode.audioService != null) {
        		episode.showState(CacheStatus.ERROR);
        	}
        }
	}
	
}
