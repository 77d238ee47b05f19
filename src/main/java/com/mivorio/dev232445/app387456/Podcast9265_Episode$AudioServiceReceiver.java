/*
 * Mirrors audio-service broadcasts on the episode screen. A state change is applied only when it
 * comes from player type 2 and concerns the track shown, judged by the playlist's current index
 * and item. Otherwise the seek bar is reset and the play button is shown. Position updates move
 * the seek bar and are stored in the cache service, track changes switch the shown track, and
 * errors set the status only while a service is bound.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast9265_Episode$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * The activity whose controls are updated. Its fields are read and written directly.
	 */
	final Podcast9265_Episode episode;

	public Podcast9265_Episode$AudioServiceReceiver(final Podcast9265_Episode episode) {
		super();
		this.episode = episode;
	}

	/** {@inheritDoc} */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED".equals(action)) {
			String state = intent
					.getStringExtra("com.mivorio.dev232445.app387456.extra.STATE");

			int playerType = intent.getIntExtra(
					"com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 0);

			AudioItem item = (AudioItem) intent
					.getParcelableExtra("com.mivorio.dev232445.app387456.extra.CURRENT_ITEM");

			boolean correctService = false;
			// All conditions must hold. For example, with the screen on track 3, the playlist's
			// current index must be 3 and the broadcast item must be the same as that item. A null
			// playlist or item, or another player type (0 when the extra is absent), leads to the
			// reset branch.
			if (playerType == 2
					&& episode.playlist != null 
					&& item != null
						&& episode.playlist.getCurrentIndex() == episode.trackIndex && item
								.isSameAs(episode.playlist.getCurrentItem())) {
				correctService = true;
			}

			if (correctService) {
				// The STATE extra must be an exact PlayerState name. Enum.valueOf throws on an
				// unknown or null name.
				PlayerState newState = PlayerState.valueOf(state);
				// Current track
				episode.updatePlayPauseButtons(newState == PlayerState.Playing);

				if (newState == PlayerState.Playing) {
					// Move seekbar to correct position and start the
					// progress timer
					episode.updateProgress();
					episode.startProgressTimer();
					// resolveStatus keeps the cache's stored status and falls back to PLAYING only
					// when the cache reports NONE or is unbound.
					episode.showStatus(episode.resolveStatus(episode.getCurrentUrl(),
									CacheStatus.PLAYING));
				} else if (newState == PlayerState.Paused) {
					// Stop the progress timer while paused
					episode.stopProgressTimer();
					episode.showStatus(CacheStatus.PAUSED);
				} else if (newState == PlayerState.Stopped) {
					// Reset the seek bar

					episode.resetProgress();
					episode.startProgressTimer();
					episode.showStatus(episode.resolveStatus(episode.getCurrentUrl(),
									CacheStatus.STOPPED));
				} else if (newState == PlayerState.Preparing) {
					// Preparing restarts the timer without moving the seek bar. The buffering text
					// appears only for a remote item the cache does not hold, or when no cache
					// service is bound.
					episode.startProgressTimer();

					if (episode.playlist != null) {
						AudioItem currentItem = episode.playlist
								.getItem(episode.trackIndex);

						// Show buffering while a remote file that is not
						// fully cached is being prepared
						if (currentItem != null && currentItem
								.isRemote()) {

							if (episode.cacheService == null || !episode.cacheService
									.isCached(currentItem.getUri())) {
								episode.setStatusMessage(episode
										.getString(R.string.buffering));
							}
						}
					}

				}

				// The state string is parsed a second time here. The goto-track menu item is
				// re-evaluated only on Playing.
				if (PlayerState.valueOf(state) == PlayerState.Playing) {
					episode.updateGotoItem();
				}
			} else {
				// A broadcast about another player or track leaves this screen showing a stopped
				// track at 0:00.
				episode.resetProgress();
				// Update play/pause buttons based on new state
				episode.updatePlayPauseButtons(false);
				episode.startProgressTimer();
			}
		} else if ("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED".equals(action)) {
			String file = intent
					.getStringExtra("com.mivorio.dev232445.app387456.extra.FILE");

			// isCurrentFile rejects null and empty names, so a broadcast without a FILE extra is
			// ignored.
			if (episode.isCurrentFile(file)) {
				int position = intent.getIntExtra(
						"com.mivorio.dev232445.app387456.extra.SEEK_POSITION", 0);

				if (episode.getSeekBar() != null) {
					// The position is in milliseconds, the unit of the seek bar's max. A missing
					// extra gives 0.
					episode.seekBar.setProgress(position);
					episode.setCurrentTime(TimeFormatter.formatMillis(position));
				}

				if (episode.cacheService != null) {
					// Storing each reported position lets restoreProgress and updateProgress show
					// it when the track is opened again.
					episode.cacheService.setPosition(file, position);
				}
			}
		} else if ("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// Ignored
		} else if ("com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED".equals(action)) {
			// The index is -1 when the extra is missing. Any index other than the shown one
			// switches the screen to it through playTrack.
			int trackIndex = intent.getIntExtra(
					"com.mivorio.dev232445.app387456.extra.TRACK_INDEX", -1);

			if (trackIndex != episode.trackIndex) {
				episode.playTrack(trackIndex);
			}
		} else if ("com.mivorio.dev232445.app387456.broadcast.ERROR".equals(action)) {
			// The error is shown only while a service is bound, and without checking which file
			// failed.
			if (episode.audioService != null) {
				episode.showStatus(CacheStatus.ERROR);
			}
		}
	}

}
