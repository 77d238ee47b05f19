/*
 * Turns AudioService broadcasts into updates of the episode screen. A state change counts only
 * when it comes from player type 2 and the service's item is the playlist's current item, with
 * that item also being the displayed track. Anything else resets the screen to a not-playing look.
 * Position changes move the seek bar and are stored in the cache, track changes load the new
 * episode, and errors set the ERROR label while the service is bound.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast9260_Episode$AudioServiceReceiver extends BroadcastReceiver
{
	final Podcast9260_Episode episode;
	
	public Podcast9260_Episode$AudioServiceReceiver(Podcast9260_Episode activity)
	{
		super();
		
		this.episode = activity;
	}
	
	@Override
	public void onReceive(Context ctx, Intent broadcastIntent)
	{
		final String action = broadcastIntent.getAction();
		
		if ("com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED".equals(action))
		{
			String state = broadcastIntent.getStringExtra("com.mivorio.dev232445.app387456.extra.STATE");
			int playerType = broadcastIntent.getIntExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 0);
			
			AudioItem serviceItem = broadcastIntent.getParcelableExtra("com.mivorio.dev232445.app387456.extra.CURRENT_ITEM");
			
			// All five conditions must hold. Viewing track 2 while the playlist's current index is
			// 5 sends the broadcast to the else branch, which resets the controls.
			if (playerType == 2
					&& episode.playlist != null
					&& serviceItem != null
					&& episode.playlist.getCurrentIndex() == episode.trackIndex
					&& serviceItem.isSameAs(episode.playlist.getCurrentItem()))
			{
				// STATE must be the name of a PlayerState constant, because valueOf throws
				// otherwise.
				episode.updatePlayPauseButtons(PlayerState.valueOf(state) == PlayerState.Playing);
				
				if (PlayerState.valueOf(state) == PlayerState.Playing)
				{
					episode.updateSeekBar();
					
					episode.startProgressTimer();
					
					episode.setStatusText(episode.statusOrDefault(episode.getCurrentUrl(), CacheStatus.PLAYING));
				}
				else if (PlayerState.valueOf(state) == PlayerState.Paused)
				{
					episode.stopProgressTimer();
					
					episode.setStatusText(CacheStatus.PAUSED);
				}
				else if (PlayerState.valueOf(state) == PlayerState.Stopped)
				{
					episode.resetProgress();
					
					episode.startProgressTimer();
					
					episode.setStatusText(episode.statusOrDefault(episode.getCurrentUrl(), CacheStatus.STOPPED));
				}
				else if (PlayerState.valueOf(state) == PlayerState.Preparing)
				{
					episode.startProgressTimer();

					if (episode.playlist != null)
					{
						AudioItem currentItem = episode.playlist.getItem(episode.trackIndex);
						
						if (currentItem != null)
						{
							if (currentItem.isRemote()
								&& !(episode.cacheService != null && episode.cacheService.isCached(currentItem.getUri())))
							{
								episode.setStatusMessage(episode.getString(R.string.buffering));
							}
						}
					}
				}
				
				// Once playing, the go-to item may need to appear or disappear.
				if (PlayerState.valueOf(state) == PlayerState.Playing)
				{
					episode.refreshGotoItem();
				}
			}
			else
			{
				// The progress is zeroed and the play button is shown instead of pause.
				episode.resetProgress();
				episode.updatePlayPauseButtons(false);				
				episode.startProgressTimer();
			}
		}
		else if ("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED".equals(action))
		{
			String fileName = broadcastIntent.getStringExtra("com.mivorio.dev232445.app387456.extra.FILE");
			
			if (episode.isCurrentTrack(fileName))
			{
				// The position is in milliseconds and defaults to 0 when absent.
				int position = broadcastIntent.getIntExtra("com.mivorio.dev232445.app387456.extra.SEEK_POSITION", 0);
							
				if (episode.getSeekBar() != null)
				{
					episode.seekBar.setProgress(position);
					episode.setCurrentTime(TimeFormatter.formatMillis(position));
				}
				
				// Stored so the episode can later resume from this position.
				if (episode.cacheService != null)
					episode.cacheService.setPosition(fileName, position);
			}
		}
		else if ("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
		{
			// The now-playing text is not shown on this screen
		}
		else if ("com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED".equals(action))
		{
			int track = broadcastIntent.getIntExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", -1);
			
			// Reloads only when the index differs, so repeated broadcasts for the displayed track
			// leave the screen as it is.
			if (track != episode.trackIndex)
			{
				episode.loadTrack(track);
			}
		}
		else if ("com.mivorio.dev232445.app387456.broadcast.ERROR".equals(action))
		{
			// The error label is shown only while the service is bound.
			if (episode.audioService != null)
			{
				episode.setStatusText(CacheStatus.ERROR);
			}
		}
	}
}
