/*
 * Applies audio-service broadcasts to the episode activity: player state changes, position ticks,
 * track changes and errors. A state change is applied only when it comes from player type 2 and
 * concerns the track the screen shows; any other state change resets the screen to a stopped look
 * with the play button showing. Position ticks for the shown URI move the seek bar and are also
 * written to the cache service, so the last position is kept per file.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast9259_Episode$AudioServiceReceiver extends BroadcastReceiver {

	final Podcast9259_Episode episode;

	public Podcast9259_Episode$AudioServiceReceiver(Podcast9259_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED".equals(action)) {
			String strNewState = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 0);
			AudioItem itemLoading = (AudioItem)intent.getParcelableExtra("com.mivorio.dev232445.app387456.extra.CURRENT_ITEM");
			// All checks must hold: player type 2, a playlist, an item in the broadcast, the
			// playlist's current index equal to the shown track, and that item matching the
			// playlist's current item; otherwise the else branch resets progress.
			if (playerType == 2 && episode.playlist != null && itemLoading != null && 
				episode.playlist.getCurrentIndex() == episode.currentTrack && itemLoading.isSameAs(episode.playlist.getCurrentItem())) {
				Podcast9259_Episode.applyPlayerState(episode, PlayerState.valueOf(strNewState));

				// Once playback starts, the goto-current-track menu item is checked again.
				if (PlayerState.valueOf(strNewState) == PlayerState.Playing) {
					episode.updateGotoItem();
				}
			}
			else {
				episode.resetProgress();
				Podcast9259_Episode.showPlayButton(episode);
				episode.showTimer();
			}
		}
		else if ("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED".equals(action)) {
    		String audioFile = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FILE");
    		// isCurrentUrl rejects null or empty paths, so ticks for other files are dropped.
    		if (episode.isCurrentUrl(audioFile)) {
				int seekPosition = intent.getIntExtra("com.mivorio.dev232445.app387456.extra.SEEK_POSITION", 0);
				if (episode.getSeekBar() != null) {
					episode.seekBar.setProgress(seekPosition);
					episode.setCurrentTime(TimeFormatter.formatMillis(seekPosition));
				}
				if (episode.cacheService != null) {
					// The stored position is what refreshPlayback and updateSeekProgress show when
					// the service is not playing this track.
					episode.cacheService.setPosition(audioFile, seekPosition);
				}
    		}
		}
		else if ("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
		}
		else if ("com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED".equals(action)) {
			// A missing extra yields -1; the track is reloaded only when the index differs from
			// the one shown.
			int newTrack = intent.getIntExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", -1);
			if (newTrack != episode.currentTrack) {
				Podcast9259_Episode.changeTrack(episode, newTrack);
			}
		}
		else if ("com.mivorio.dev232445.app387456.broadcast.ERROR".equals(action)) {
    		// The error status is shown only while the audio service is bound.
    		if (episode.audioService != null) {
    			Podcast9259_Episode.showStatus(episode, CacheStatus.ERROR);
    		}
		}
	}
}
