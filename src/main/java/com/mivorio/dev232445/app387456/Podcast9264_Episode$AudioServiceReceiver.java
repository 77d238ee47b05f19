/*
 * Receives player-service broadcasts and keeps the episode screen's play controls, seek bar and
 * status in step with the player. A state change is applied only when it comes from player type 2
 * and the playlist's current item is the track this screen shows. Any other state change resets
 * the controls to not playing. Position updates move the seek bar and save the position to the
 * cache service, and a track change switches the screen to the new index.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast9264_Episode$AudioServiceReceiver extends BroadcastReceiver
{
    public Podcast9264_Episode$AudioServiceReceiver(Podcast9264_Episode episode)
    {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
		String action = intent.getAction();
		if ("com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED".equals(action))
		{
			String state = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 0);
			AudioItem currentItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev232445.app387456.extra.CURRENT_ITEM");
			// All three checks must hold. For example, if the player moves to track 3 while this
			// screen shows track 2, getCurrentIndex no longer equals trackIndex, and the else
			// branch resets the seek bar and shows play.
			if (playerType == 2 && episode.playlist != null && currentItem != null &&
					episode.playlist.getCurrentIndex() == episode.trackIndex &&
					currentItem.isSameAs(episode.playlist.getCurrentItem()))
			{
				// A missing STATE extra makes valueOf throw NullPointerException, and an unknown
				// name makes it throw IllegalArgumentException.
				PlayerState enumState = PlayerState.valueOf(state);
				boolean playing = enumState == PlayerState.Playing;
				episode.updatePlayPauseButtons(playing);
				if (enumState == PlayerState.Playing)
				{
					episode.updateSeekBar();
					episode.showPlayingState();
					// resolveStatus keeps the cache service's stored status and falls back to
					// PLAYING only when the cache reports NONE.
					episode.setStatus(episode.resolveStatus(episode.getCurrentUri(), CacheStatus.PLAYING));
				}
				else if (enumState == PlayerState.Paused)
				{
					episode.showPausedState();
					episode.setStatus(CacheStatus.PAUSED);
				}
				else if (enumState == PlayerState.Stopped)
				{
					episode.resetSeekBar();
					episode.showPlayingState();
					episode.setStatus(episode.resolveStatus(episode.getCurrentUri(), CacheStatus.STOPPED));
				}
				else if (enumState == PlayerState.Preparing)
				{
					episode.showPlayingState();

					if (episode.playlist != null)
					{
						AudioItem episodeItem = episode.playlist.getItem(episode.trackIndex);
						// Buffering text is shown only for a remote item that the cache does not
						// hold, or when no cache service is bound.
						if (episodeItem != null && episodeItem.isRemote() && (episode.audioCacheService == null || !episode.audioCacheService.isCached(episodeItem.getUri())))
						{
							episode.setStatusText(episode.getString(R.string.buffering));
						}
					}
				}

				PlayerState currentState = PlayerState.valueOf(state);
				if (currentState == PlayerState.Playing)
				{
					episode.updateGotoMenuItem();
				}
			}
			else
			{
				// Reset the UI to non playing state
				episode.resetSeekBar();
				episode.updatePlayPauseButtons(false);
				episode.showPlayingState();
			}
		}
		else if ("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED".equals(action))
		{
			String fileName = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FILE");
			// isCurrentTrack rejects null or empty names, so a position for another file leaves
			// both the seek bar and the saved position alone.
			if (episode.isCurrentTrack(fileName))
			{
				int seekPosition = intent.getIntExtra("com.mivorio.dev232445.app387456.extra.SEEK_POSITION", 0);
				if (episode.getSeekBar() != null)
				{
					episode.seekBar.setProgress(seekPosition);
					episode.setCurrentTimeText(TimeFormatter.formatMillis(seekPosition));
				}

				if (episode.audioCacheService != null)
				{
					// Saving on every position update lets updateProgressFor and updateSeekBar
					// restore this point later.
					episode.audioCacheService.setPosition(fileName, seekPosition);
				}
			}
		}
		else if ("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
		{
		}
		else if ("com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED".equals(action))
		{
			int trackIndex = intent.getIntExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", -1);
			// Only a different index redraws the screen. A missing extra yields -1, which differs
			// from any shown track and is passed on to showTrack.
			if (trackIndex != episode.trackIndex)
			{
				episode.showTrack(trackIndex);
			}
		}
		else if ("com.mivorio.dev232445.app387456.broadcast.ERROR".equals(action))
		{
			// The ERROR label is set only while the player service is bound.
			if (episode.audioService != null)
			{
				episode.setStatus(CacheStatus.ERROR);
			}
		}
	}

	final Podcast9264_Episode episode;
}
