package com.mivorio.dev232445.app387456;

/**
 * Updates the seek bar and time text, and reschedules itself every 1000 ms while the player is
 * playing.
 */
final class ProgressUpdater3 implements Runnable
{
	final Podcast9270 podcast;

	ProgressUpdater3(Podcast9270 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	public final void run()
	{
		int progress;

		if (podcast.audioService != null)
		{
			if (podcast.seekBar != null)
			{
				// Get progress
				progress = podcast.audioService.getPosition();
				// A value of -1 means the service is not ready. It is still passed to the seek
				// bar, while the text shows 0:00.
				if (progress != -1)
				{
					// Update progress button and text
					podcast.seekBar.setProgress(progress);
					podcast.setCurrentTimeText(TimeFormatter.formatMillis(progress));
				}
				else
				{
					// Service not ready yet, adjust ticker
					podcast.seekBar.setProgress(progress);
					podcast.setCurrentTimeText("0:00");
				}

				// Check if we are playing
				if (podcast.audioService.isPlaying())
				{
					// We are playing, schedule next check in 1000 ms
					podcast.seekBar.postDelayed(podcast.pendingRunnable, 1000);
				}
			}
		}
	}
}
