/*
 * Copies the audio service position to the episode screen's seek bar and time text while it is
 * playing or paused. seekUpdater is reposted after 1000 ms only while playing, so ticks stop once
 * playback pauses.
 */
package com.mivorio.dev232445.app387456;

final class EpisodeProgressRunnable2 implements Runnable
{
	final Podcast9267_Episode episode;

	EpisodeProgressRunnable2(Podcast9267_Episode playActivity)
	{
		this.episode = playActivity;
	}

	public void run()
	{
        if(episode.seekBar != null && episode.audioService != null && (episode.audioService.isPlaying() || episode.audioService.isPaused()))
        {
            boolean tracking = false;

            if(episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()))
            {
                // The view moves only when the service is on this screen's track of the same
                // playlist. Otherwise the ticks continue without changing it.
                if(episode.audioService.getTrackIndex() == episode.currentTrack) tracking = true;
            }

			if(tracking)
			{
                int position = episode.audioService.getPosition();
                // Positions of zero or below show as 0:00. For example, -1 sets progress 0, not a
                // negative value.
                if(position > 0)
                {
	                episode.seekBar.setProgress( position );
                    episode.setCurrentTime(TimeFormatter.formatMillis(position));
                }
                else
                {
	                episode.seekBar.setProgress(0);
                    episode.setCurrentTime("0:00");
                }
			}

			if(episode.audioService.isPlaying()) episode.seekBar.postDelayed(episode.seekUpdater, 1000);
        }
	}
}
