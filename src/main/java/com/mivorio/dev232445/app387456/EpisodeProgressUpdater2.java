package com.mivorio.dev232445.app387456;

/**
 * Refreshes the episode progress from the service, and only for its own track.
 */
final class EpisodeProgressUpdater2 implements Runnable
{
	final Podcast9270_Episode episode;

	EpisodeProgressUpdater2(Podcast9270_Episode episode)
	{
		this.episode = episode;
	}

	@Override
	public final void run()
	{
		int progress;
		boolean playlistAttached = false;
		boolean trackAttached = false;
		boolean serviceAttached = false;

		if (episode.seekBar != null)
		{
			// With a stopped or unbound player, nothing is updated or rescheduled.
			if ((episode.audioService != null) && (episode.audioService.isPlaying() || episode.audioService.isPaused()))
			{
				// Check if playlist is attached to service
				if (episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()))
					playlistAttached = true;
				
				// Check if track matches track playing
				if (playlistAttached)
				{
					if (episode.audioService.getTrackIndex() == episode.currentTrack)
						trackAttached = true;
				}
				
				if (trackAttached)
					serviceAttached = true;
				
				if (serviceAttached)
				{
					// Get progress
					progress = episode.audioService.getPosition();
					// Zero or negative values show 0:00, since the service is not ready.
					if (progress > 0)
					{
						// Update progress button and text
						episode.seekBar.setProgress(progress);
						episode.setCurrentTime(TimeFormatter.formatMillis(progress));
					}
					else
					{
						// Service not ready yet, adjust ticker
						episode.seekBar.setProgress(0);
						episode.setCurrentTime("0:00");
					}
				}
				
				// Check if we are playing
				if (episode.audioService.isPlaying())
				{
					// We are playing, schedule next check in 1000 ms
					episode.seekBar.postDelayed(episode.progressUpdater, 1000);
				}
			}
		}
	}
}
