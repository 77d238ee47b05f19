/*
 * Turns audio-service broadcasts into updates of the episode screen: the play and pause buttons,
 * the seek bar, the time text, the status line and the track shown. A state change is applied only
 * when it comes from player type 2 and is about the track on screen, matched both by the
 * playlist's current index and by item identity. Any other state change resets the progress
 * display and shows the play button. Position changes go both to the seek bar and to the audio
 * cache, so restoreProgress or syncSeekBar can later resume from them.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast9270_Episode$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * The activity this receiver drives; it is the receiver's only state.
	 */
	final Podcast9270_Episode episode;

	public Podcast9270_Episode$AudioServiceReceiver(Podcast9270_Episode episode) {
		super();
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED".equals(action)) {
			String state = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.STATE");
			int type = intent.getIntExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 0);
			AudioItem item = (AudioItem) intent.getParcelableExtra("com.mivorio.dev232445.app387456.extra.CURRENT_ITEM");

			// Example: the service plays track 2 while the screen shows track 4, so the playlist
			// index differs from currentTrack and the else branch resets the display.
			if (type == 2 && episode.playlist != null && item != null
					&& episode.playlist.getCurrentIndex() == episode.currentTrack
					&& item.isSameAs(episode.playlist.getCurrentItem())) {

				// A missing STATE extra makes valueOf throw NullPointerException, and an unknown
				// name makes it throw IllegalArgumentException.
				PlayerState next = PlayerState.valueOf(state);

				episode.setPlayPauseVisible(next == PlayerState.Playing);

				if (next == PlayerState.Playing) {
					// Playing re-syncs the bar from the service and shows the cache's status for
					// the URI, falling back to PLAYING when the cache has none.
					episode.syncSeekBar();
					episode.startTicker();
					episode.showStatus(episode.getStateOrDefault(episode.getCurrentUri(),
							CacheStatus.PLAYING));
				} else if (next == PlayerState.Paused) {
					episode.stopTicker();
					episode.showStatus(CacheStatus.PAUSED);
				} else if (next == PlayerState.Stopped) {
					episode.resetProgress();
					episode.startTicker();
					episode.showStatus(episode.getStateOrDefault(episode.getCurrentUri(),
							CacheStatus.STOPPED));
				} else if (next == PlayerState.Preparing) {
					// Buffering is shown only for a remote item that is not cached, or when no
					// cache is bound, since a cached file needs no network.
					episode.startTicker();
					if (episode.playlist != null) {
						item = episode.playlist.getItem(episode.currentTrack);
						if (item != null && item.isRemote()) {
							if (episode.audioCache == null || !episode.audioCache.isCached(item.getUri())) {
									episode.showStatusText(episode.getString(R.string.buffering));
							}
						}
					}
				}

				// The go-to-current menu item is re-evaluated only when the new state is Playing.
				if (PlayerState.valueOf(state) == PlayerState.Playing) {
					episode.updateGotoItem();
				}

			} else {
				episode.resetProgress();
				episode.setPlayPauseVisible(false);
				episode.startTicker();
			}
		} else if ("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FILE");
			// isCurrentTrack rejects a null or empty FILE extra.
			if (episode.isCurrentTrack(file)) {
				int pos = intent.getIntExtra("com.mivorio.dev232445.app387456.extra.SEEK_POSITION", 0);
				// getSeekBar fills the seekBar field, so using the field right after the check is
				// safe from null.
				if (episode.getSeekBar() != null) {
					episode.seekBar.setProgress(pos);
					episode.setCurrentTime(TimeFormatter.formatMillis(pos));
				}
				if (episode.audioCache != null) {
					// The position is stored in the cache, so reopening the track resumes at that
					// point.
					episode.audioCache.setPosition(file, pos);
				}
			}
		} else if ("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// Now playing text isn't shown on this screen
		} else if ("com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED".equals(action)) {
			// A missing extra reads as -1; showTrack runs only when the index differs from the
			// shown track.
			int index = intent.getIntExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", -1);
			if (index != episode.currentTrack) {
				episode.showTrack(index);
			}
		} else if ("com.mivorio.dev232445.app387456.broadcast.ERROR".equals(action)) {
			// Errors are shown only while the activity holds a bound service.
			if (episode.audioService != null) {
				episode.showStatus(CacheStatus.ERROR);
			}
		}
	}
}
