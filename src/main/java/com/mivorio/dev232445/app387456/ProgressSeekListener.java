/*
 * Handles user drags on the episode seek bar. The service seeks only when it is playing this
 * episode's playlist at this track index. The time text and the cache-service position for the
 * current URI are updated on every user change, even when no seek happens.
 */
package com.mivorio.dev232445.app387456;

import android.widget.SeekBar;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener
{
	final Podcast9264_Episode episode;
	
	ProgressSeekListener(Podcast9264_Episode episode)
	{
		this.episode = episode;
	}
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Ignores progress set from code, such as the one-second updates from
		// ProgressUpdateRunnable3.
		if (fromUser && (episode.audioService != null))
		{
			boolean isInService = ((episode.playlist != null) && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()));
			boolean isCurrent = isInService && (episode.audioService.getTrackIndex() == episode.trackIndex);
			
			if (isCurrent)
			{
				episode.audioService.seekTo(progress);
			}
			
			episode.setCurrentTimeText(TimeFormatter.formatMillis(progress));
			
			if (episode.audioCacheService != null)
			{
				episode.audioCacheService.setPosition(episode.getCurrentUri(), progress);
			}
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar)
	{
		
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar)
	{
		
	}
}
