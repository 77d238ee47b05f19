/*
 * Mirrors the audio service's broadcasts onto a Podcast9274_Episode screen. A state change is
 * applied only when it comes from player type 2 and concerns the track the screen shows; any other
 * state change resets the progress and shows the play button. Position broadcasts move the seek
 * bar and time label and save the position in the audio cache. Track changes reload the screen for
 * the new index, and error broadcasts show the ERROR status while a service is bound.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast9274_Episode$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast9274_Episode episode;
	
	public Podcast9274_Episode$AudioServiceReceiver(Podcast9274_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED".equals(action)) {
			String state = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 0);
			AudioItem item = (AudioItem)intent
					.getParcelableExtra("com.mivorio.dev232445.app387456.extra.CURRENT_ITEM");
			// Falls back to the idle look when the broadcast is from another player type, when
			// there is no playlist or item, when the playlist's current index is not the displayed
			// track, or when the item differs from the playlist's current item.
			if ((playerType != 2) || (episode.playlist == null) || 
					(item == null) || 
					(episode.playlist.getCurrentIndex() != episode.currentTrack) || 
					(!item.isSameAs(episode.playlist.getCurrentItem()))) {
				episode.resetProgress();
                Podcast9274_Episode.showPlayButton(episode);
                episode.showLoadingIndicator();
            } 
			else {
				PlayerState playerState = parsePlayerState(state);
				if (playerState != null) {
					Podcast9274_Episode.applyPlayerState(episode, playerState);
	                if (playerState == PlayerState.Playing) {
	                	// Only the Playing state can change whether the go-to-current-track menu
	                	// item applies.
	                	episode.updateGotoVisibility();
	                }
				}
            }
		} 
		else if ("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FILE");
			// isCurrentTrack rejects null or empty URIs and any file other than the displayed one.
			if (episode.isCurrentTrack(uri)) {
				int progress = intent.getIntExtra("com.mivorio.dev232445.app387456.extra.SEEK_POSITION", 0);
				if (episode.getSeekBar() != null) {
					// getSeekBar fills the seekBar field, so after a non-null result the field
					// itself can be used.
					episode.seekBar.setProgress(progress);
					// The position is in milliseconds, the same unit formatMillis and the seek bar
					// maximum use.
					episode.setCurrentTime(TimeFormatter.formatMillis(progress));
				}
				if (episode.audioCache != null) {
					// Stored so that loading the episode again restores this position through
					// updateProgressFor.
					episode.audioCache.setPosition(uri, progress);
				}
			}
		} 
		else if ("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
		}
		else if ("com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED".equals(action)) {
			int trackIndex = intent
					.getIntExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", -1);
			// A missing index extra gives -1. loadTrack only acts when the playlist is non-null
			// and returns an item for the index.
			if (trackIndex != episode.currentTrack) {
				Podcast9274_Episode.showTrack(episode, trackIndex);
			}
		} 
		else if ("com.mivorio.dev232445.app387456.broadcast.ERROR".equals(action)) {
			// Errors are shown only while the activity holds a bound service.
			if (episode.audioService != null) {
				Podcast9274_Episode.showCacheStatus(episode, CacheStatus.ERROR);
			}
		}
	}

	/**
	 * Returns the PlayerState whose name equals the string exactly, or null for a null or unknown
	 * name, so callers need only a null check.
	 */
	private static PlayerState parsePlayerState(String state) {
		if (state == null) {
			return null;
		}
		try {
			return PlayerState.valueOf(state);
		}
		catch (IllegalArgumentException e) {
			return null;
		}
	}
}
