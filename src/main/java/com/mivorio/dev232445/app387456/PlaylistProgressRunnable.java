/*
 * Copies the audio service's playback position to the playlist screen's seek bar and time text. It
 * is reposted every second while the service is playing.
 */
package com.mivorio.dev232445.app387456;

final class PlaylistProgressRunnable implements Runnable
{
	final Podcast9265 podcast;
	
	PlaylistProgressRunnable(Podcast9265 podcast)
	{
		this.podcast = podcast;
	}
	
	@Override
	public final void run()
	{
		if (podcast.audioService != null)
		{
			if (podcast.seekBar != null)
			{
				int position = podcast.audioService.getPosition();
				// A position of -1 shows the text 0:00, and the same value is passed to
				// setProgress.
				if (position != -1)
				{
					podcast.seekBar.setProgress(position);
					podcast.setTimeText(TimeFormatter.formatMillis(position));
				}
				else
				{
					podcast.seekBar.setProgress(position);
					podcast.setTimeText("0:00");
				}
				
				// Run again in 1000 ms
				if (podcast.audioService.isPlaying())
				{
					podcast.seekBar.postDelayed(podcast.refreshRunnable, 1000);
				}
			}
		}
	}
}
