/*
 * Applies player-service broadcasts to the episode screen. STATE_CHANGED updates the buttons,
 * progress timer and status text, but only when it comes from player type 2 and concerns the track
 * this screen shows; any other state broadcast resets the controls. POSITION_CHANGED moves the
 * seek bar and stores the position in the cache. TRACK_CHANGED makes the screen follow the service
 * to a new index, and ERROR sets the error status while the service is bound.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast9268_Episode$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast9268_Episode episode;
	
	public Podcast9268_Episode$AudioServiceReceiver(Podcast9268_Episode episode) {
		super();
		this.episode = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED".equals(action)) {
			// The player state changed
			String stateValue = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 0);
			AudioItem currentItem = (AudioItem)intent.getParcelableExtra("com.mivorio.dev232445.app387456.extra.CURRENT_ITEM");
			
			// All conditions must hold: the player type this screen launches with, a playlist, the
			// playlist's current index equal to the shown index, and the broadcast item being the
			// same as that current item.
			if (playerType == 2 && this.episode.playlist != null && currentItem != null
					&& this.episode.playlist.getCurrentIndex() == this.episode.trackIndex
					&& currentItem.isSameAs(this.episode.playlist.getCurrentItem())) {
				PlayerState playerState = PlayerState.valueOf(stateValue);
				this.episode.updatePlayPauseButtons(playerState == PlayerState.Playing);
				
				if (playerState == PlayerState.Playing) {
					this.episode.updateProgress();
					this.episode.stopProgressTimer();
					// resolveStatus keeps a recorded cache status such as DOWNLOADED and falls
					// back to PLAYING only when the cache reports NONE or is unbound.
					this.episode.updateStatusText(this.episode.resolveStatus(
							this.episode.getCurrentUri(), CacheStatus.PLAYING));
				} else if (playerState == PlayerState.Paused) {
					// Paused is the only state that starts the timer; Playing, Stopped and
					// Preparing all stop it.
					this.episode.startProgressTimer();
					this.episode.updateStatusText(CacheStatus.PAUSED);
				} else if (playerState == PlayerState.Stopped) {
					this.episode.resetProgress();
					this.episode.stopProgressTimer();
					this.episode.updateStatusText(this.episode.resolveStatus(
							this.episode.getCurrentUri(), CacheStatus.STOPPED));
				} else if (playerState == PlayerState.Preparing) {
					this.episode.stopProgressTimer();
					if (this.episode.playlist != null) {
						AudioItem item2 = this.episode.playlist.getItem(this.episode.trackIndex);
						// Buffering is shown only for a remote item that the cache does not hold.
						if (item2 != null && item2.isRemote() && 
								!(this.episode.audioCache != null 
								&& this.episode.audioCache.isCached(item2.getUri())))
							this.episode.setStatusText(this.episode.getString(R.string.buffering));
					}
				}
				
				if (PlayerState.valueOf(stateValue) == PlayerState.Playing) {
					this.episode.updateGotoItem();
				}
			} else {
				// Reset the UI
				this.episode.resetProgress();
				this.episode.updatePlayPauseButtons(false);
				this.episode.stopProgressTimer();
			}
		} else if ("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FILE");
			if (this.episode.isCurrentFile(file)) {
				// Defaults to 0 when absent; the cache position is written even when the seek bar
				// cannot be found.
				int position = intent.getIntExtra("com.mivorio.dev232445.app387456.extra.SEEK_POSITION", 0);
				if (this.episode.getSeekBar() != null) {
					this.episode.seekBar.setProgress(position);
					this.episode.setCurrentTime(TimeFormatter.formatMillis(position));
				}

				if (this.episode.audioCache != null)
					this.episode.audioCache.setPosition(file, position);
			}
		} else if ("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// The now playing text isn't shown here
		} else if ("com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED".equals(action)) {
			// A missing index reads as -1; playTrack changes the display only if the playlist
			// returns an item for the index it gets.
			int trackIndex = intent.getIntExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", -1);
			
			int currentTrack = trackIndex;
			if (currentTrack != this.episode.trackIndex)
				this.episode.playTrack(currentTrack);
		} else if ("com.mivorio.dev232445.app387456.broadcast.ERROR".equals(action)) {
			// The error status is set only while the service is bound.
			if (this.episode.audioService != null)
				this.episode.updateStatusText(CacheStatus.ERROR);
		}
	}
}
