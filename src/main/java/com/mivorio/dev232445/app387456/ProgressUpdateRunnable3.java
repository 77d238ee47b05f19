/*
 * Refreshes the episode seek bar and time text from the audio service while it is playing or
 * paused. The position is shown only when the service is on this episode's playlist at this track
 * index. A position of zero or less shows 0:00 with the bar at zero.
 */
package com.mivorio.dev232445.app387456;

final class ProgressUpdateRunnable3 implements Runnable
{
	final Podcast9264_Episode episode;
	
	ProgressUpdateRunnable3(Podcast9264_Episode episode)
	{
		this.episode = episode;
	}
	
	@Override
	public final void run()
	{
		if ((episode.seekBar != null) && (episode.audioService != null) && (episode.audioService.isPlaying() || episode.audioService.isPaused()))
		{
			boolean isInService = ((episode.playlist != null) && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()));
			boolean isCurrent = isInService && (episode.audioService.getTrackIndex() == episode.trackIndex);
			
			if (isCurrent)
			{
				int position = episode.audioService.getPosition();
				if (position > 0)
				{
					episode.seekBar.setProgress(position);
					episode.setCurrentTimeText(TimeFormatter.formatMillis(position));
				}
				else
				{
					episode.seekBar.setProgress(0);
					episode.setCurrentTimeText("0:00");
				}
			}
			
			// Run again in 1000 ms
			if (episode.audioService.isPlaying())
			{
				episode.seekBar.postDelayed(episode.seekUpdater, 1000);
			}
		}
	}
}
