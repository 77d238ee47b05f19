/*
 * Mirrors audio-service broadcasts onto the episode screen. State changes drive the play and pause
 * controls and the time ticker. Position changes move the seek bar and are stored in the cache
 * service. Track changes switch the shown track. Player state is applied only when the broadcast
 * matches the shown playlist entry; any other state broadcast resets the controls to their idle
 * look.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast9262_Episode$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * Activity whose seek bar, playlist and services are read here; set once in the constructor.
	 */
	final Podcast9262_Episode episode;

	public Podcast9262_Episode$AudioServiceReceiver(Podcast9262_Episode episode) {
		super();
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED"
				.equals(action)) {
			String stateString = intent
					.getStringExtra("com.mivorio.dev232445.app387456.extra.STATE");
			int ptype = intent.getIntExtra(
					"com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 0);
			AudioItem currentItem = (AudioItem) intent
					.getParcelableExtra("com.mivorio.dev232445.app387456.extra.CURRENT_ITEM");
			// All of these must hold: player type 2, a playlist, an item in the broadcast, the
			// playlist's current index equal to the shown track, and that item matching the
			// playlist's current item.
			if ((ptype == 2)
					&& (episode.playlist != null)
					&& (currentItem != null)
					&& (episode.playlist.getCurrentIndex() == episode.trackIndex)
					&& currentItem.isSameAs(episode.playlist
							.getCurrentItem())) {
				// valueOf needs STATE to be a PlayerState constant name; a null extra throws
				// NullPointerException and other text IllegalArgumentException.
				episode.applyPlayerState(PlayerState
						.valueOf(stateString));
				// Only Playing refreshes the goto menu, because a track starting is what can make
				// the shown track differ from the current one.
				if (PlayerState
						.valueOf(stateString) == PlayerState.Playing) {
					episode.updateGotoMenu();
				}
			} else {
				// For another player or track, the seek bar is zeroed, only the play button is
				// shown and the time display is made steady.
				episode.resetSeekBar();
				episode.setControlsPlaying(false);
				episode.startTicker();
			}
		} else if ("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED"
				.equals(action)) {
			String uri = intent
					.getStringExtra("com.mivorio.dev232445.app387456.extra.FILE");
			if (episode.isCurrent(uri)) {
				// SEEK_POSITION is passed to formatMillis, so it is read in milliseconds; a
				// missing extra gives 0, which shows as 0:00.
				int delta = intent.getIntExtra(
						"com.mivorio.dev232445.app387456.extra.SEEK_POSITION", 0);
				if (episode.getSeekBar() != null) {
					episode.seekBar.setProgress(delta);
					episode.setCurrentTime(TimeFormatter
							.formatMillis(delta));
				}
				// The position is stored even when no seek bar is found, so a later
				// updateTimeFromCache can restore it.
				if (episode.audioCacheService != null) {
					episode.audioCacheService.setPosition(uri, delta);
				}
			}
		} else if ("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED"
				.equals(action)) {
			// Nothing to update
		} else if ("com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED"
				.equals(action)) {
			int trackIndex = intent.getIntExtra(
					"com.mivorio.dev232445.app387456.extra.TRACK_INDEX",
					-1);
			// A missing extra gives -1; only an index that differs from the shown one redraws the
			// screen, so repeated broadcasts for the same track do nothing.
			if (trackIndex != episode.trackIndex) {
				episode.showTrack(trackIndex);
			}
		} else if ("com.mivorio.dev232445.app387456.broadcast.ERROR"
				.equals(action)) {
			// The error label is shown only while the activity holds a bound audio service.
			if (episode.audioService != null) {
				episode.showStatus(CacheStatus.ERROR);
			}
		}
	}	
}
