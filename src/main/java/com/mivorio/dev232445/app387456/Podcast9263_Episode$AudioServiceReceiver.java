/*
 * Applies broadcasts from the audio player service to the Podcast9263_Episode screen. State
 * changes are applied only when they concern player type 2 and the very item shown on screen. For
 * anything else, the screen falls back to an idle look, with the play button shown and progress at
 * zero. Position changes move the seek bar and are written to the cache service as the resume
 * point, track changes switch the displayed episode, and errors set the status line while the
 * service is bound.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver that listens to broadcasts from the AudioService.
 */
public class Podcast9263_Episode$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast9263_Episode episode;

	public Podcast9263_Episode$AudioServiceReceiver(Podcast9263_Episode episode) {
		super();
		this.episode = episode;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED".equals(action)) {
			final String state = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.STATE");
			final int playerType = intent.getIntExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 0);
			final AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev232445.app387456.extra.CURRENT_ITEM");
			// All four checks must pass: the broadcast comes from player type 2, a playlist is
			// loaded, the playlist's current index is the shown track, and the broadcast item is
			// the same item as that entry. For example, if the user browses to track 4 while track
			// 2 plays, the index check fails and the else branch resets the display.
			if (playerType == 2 && episode.playlist != null &&
					currentItem != null && episode.playlist.getCurrentIndex() == episode.currentTrack &&
					currentItem.isSameAs(episode.playlist.getCurrentItem())) {
				final PlayerState playerState = PlayerState.valueOf(state);
				// Only the Playing state shows the pause button; Paused, Stopped and Preparing all
				// show play.
				episode.updatePlayPauseButtons(playerState == PlayerState.Playing);
				if (playerState == PlayerState.Playing) {
					episode.updateSeekBar();
					episode.startTicker();
					// A cached status other than NONE wins, so a track already marked as streaming
					// or downloaded keeps that label; otherwise PLAYING is shown.
					episode.showStatus(episode.statusOrDefault(episode.getCurrentUri(), CacheStatus.PLAYING));
				} else if (playerState == PlayerState.Paused) {
					episode.stopTicker();
					episode.showStatus(CacheStatus.PAUSED);
				} else if (playerState == PlayerState.Stopped) {
					episode.resetProgress();
					episode.startTicker();
					episode.showStatus(episode.statusOrDefault(episode.getCurrentUri(), CacheStatus.STOPPED));
				} else if (playerState == PlayerState.Preparing) {
					episode.startTicker();
					// The buffering text is shown only for a remote item that the cache does not
					// hold, or when no cache service is bound.
					if (episode.playlist != null) {
						final AudioItem item = episode.playlist.getItem(episode.currentTrack);
						if (item != null && item.isRemote()) {
							if (episode.cacheService == null || !episode.cacheService.isCached(item.getUri())) {
								episode.setStatusText(episode.getString(R.string.buffering));
							}
						}
					}
				}
				if (PlayerState.valueOf(state) == PlayerState.Playing) {
					episode.updateGotoMenuItem();
				}
			} else {
				// A state broadcast about another player or another track leaves this screen
				// showing its own track as stopped at position zero.
				episode.resetProgress();
				episode.updatePlayPauseButtons(false);
				episode.startTicker();
			}
		} else if ("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED".equals(action)) {
			final String uri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FILE");
			// isCurrentTrack also rejects a null or empty FILE extra.
			if (episode.isCurrentTrack(uri)) {
				final int seekToMs = intent.getIntExtra("com.mivorio.dev232445.app387456.extra.SEEK_POSITION", 0);
				// getSeekBar fills the seekBar field when it is null, so the next line can use the
				// field directly.
				if (episode.getSeekBar() != null) {
					episode.seekBar.setProgress(seekToMs);
					episode.setCurrentTime(TimeFormatter.formatMillis(seekToMs));
				}
				if (episode.cacheService != null) {
					// Every position broadcast for the shown track is stored, so the cache always
					// holds the latest resume point during playback.
					episode.cacheService.setPosition(uri, seekToMs);
				}
			}
		} else if ("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// Don't care
		} else if ("com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED".equals(action)) {
			final int track = intent.getIntExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", -1);
			// Only a different index redraws the screen; a broadcast without the extra reads as
			// -1.
			if (track != episode.currentTrack) {
				episode.showTrack(track);
			}
		} else if ("com.mivorio.dev232445.app387456.broadcast.ERROR".equals(action)) {
			// The error label is set only while the audio service is bound to the activity.
			if (episode.audioService != null) {
				episode.showStatus(CacheStatus.ERROR);
			}
		}
	}
}
