package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//handles messages from the audio service
public class Podcast9261_Episode$AudioServiceReceiver extends BroadcastReceiver {
	
	/**
	 * Reacts to player broadcasts for this episode screen.
	 */
	final Podcast9261_Episode episode;

	public Podcast9261_Episode$AudioServiceReceiver(final Podcast9261_Episode episode)
	{
		super();
		
		// cache the handle to the parent activity
		this.episode = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED".equals(action)) {
			// get state and player type
			String stateString = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.STATE");
			int changedPlayerType = intent.getIntExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 0);
			// get current item in playlist
			AudioItem changedItem = intent.getParcelableExtra("com.mivorio.dev232445.app387456.extra.CURRENT_ITEM");
			// Applies the state only for type 2 players when the playlist's current item is the
			// track shown. Any other change resets the seek bar, buttons and timer here.
			if (changedPlayerType == 2 &&
				episode.playlist != null &&
				changedItem != null &&
				episode.playlist.getCurrentIndex() == episode.trackIndex &&
				changedItem.isSameAs(episode.playlist.getCurrentItem())) {
				// update ui according to player state
				Podcast9261_Episode.applyPlayerState(episode, PlayerState.valueOf(stateString));
				// refresh menu - player state changed
				if (PlayerState.valueOf(stateString) == PlayerState.Playing)
					episode.updateGotoItem();
			}
			// the change does not apply to the track shown here
			else {
				episode.resetSeekBar();
				Podcast9261_Episode.resetPlayingButtons(episode);
				episode.stopProgressTimer();
			}
		}
		else if ("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED".equals(action)) {
			String currentFile = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FILE");
			// if this is the current item, update progress text/seekbar
			if (episode.isCurrentTrack(currentFile)) {
				int seekPosition = intent.getIntExtra("com.mivorio.dev232445.app387456.extra.SEEK_POSITION", 0);
				if (episode.getSeekBar() != null) {
					episode.seekBar.setProgress(seekPosition);
					episode.setCurrentTime(TimeFormatter.formatMillis(seekPosition));
				}
				if (episode.audioCache != null) {
					// save position to cache
					episode.audioCache.setPosition(currentFile, seekPosition);
				}
			}					
		}
		else if ("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// nothing to update here
		}
		else if ("com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED".equals(action)) {
			int trackIndex = intent.getIntExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", -1);
			// if the current track has changed, update the ui to show current item
			if (trackIndex != episode.trackIndex)
				Podcast9261_Episode.changeTrack(episode, trackIndex);
		}
		else if ("com.mivorio.dev232445.app387456.broadcast.ERROR".equals(action)) {
			// no player service is available
			if (episode.audioService == null)
				return;
			Podcast9261_Episode.showCacheStatus(episode, CacheStatus.ERROR);
		}
	}
};
