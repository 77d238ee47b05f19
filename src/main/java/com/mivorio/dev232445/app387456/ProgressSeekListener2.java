package com.mivorio.dev232445.app387456;

import android.widget.SeekBar;

/**
 * Seeks playback and stores progress when the user drags the bar on the episode screen.
 */
final class ProgressSeekListener2 implements SeekBar.OnSeekBarChangeListener
{
	final Podcast9270_Episode episode;

	ProgressSeekListener2(Podcast9270_Episode episode)
	{
		this.episode = episode;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		boolean playlistAttached = false;
		boolean trackAttached = false;
		boolean serviceAttached = false;
		boolean cacheAttached = false;

		// Changes made by code, such as the ticker, are ignored so they do not seek or store
		// progress.
		if (fromUser)
		{
			// User dragged the seek bar
			if (episode.audioService != null)
			{
				// Determine if playlist is attached to service
				if (episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()))
					playlistAttached = true;
				
				// Determine if track matches track playing
				if (playlistAttached)
				{
					// The service seeks only when it holds this playlist and this track index.
					// Otherwise the drag only updates the label and the cache.
					if (episode.audioService.getTrackIndex() == episode.currentTrack)
						trackAttached = true;
				}
				
				if (trackAttached)
					serviceAttached = true;

				// Progress is stored only when the player service is bound, because everything
				// here sits inside that check.
				if (episode.audioCache != null)
					cacheAttached = true;
				
				// Seek in current track
				if (serviceAttached)
					episode.audioService.seekTo(progress);
				
				// Update ticker
				episode.setCurrentTime(TimeFormatter.formatMillis(progress));
				
				// Update cache store if needed
				if (cacheAttached)
					episode.audioCache.setPosition(episode.getCurrentUri(), progress);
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
