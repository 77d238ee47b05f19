/*
 * Copies the audio service position to the playlist screen's seek bar and time text.
 * updateRunnable is reposted after 1000 ms while the service plays.
 */
package com.mivorio.dev232445.app387456;

final class PlaylistProgressRunnable2 implements Runnable
{
	final Podcast9268 podcast;

	PlaylistProgressRunnable2(Podcast9268 podcast)
	{
		this.podcast = podcast;
	}

	public void run()
	{
        if(podcast.audioService != null)
        {
        	if(podcast.seekBar != null)
        	{
                int position = podcast.audioService.getPosition();
                // Only -1 shows as 0:00, and the bar is still given -1 as progress.
                if(position != -1)
                {
                	podcast.seekBar.setProgress(position);
                    Podcast9268.setTimeText(podcast, Podcast9268.formatPosition(position));
                }
                else
                {
                	podcast.seekBar.setProgress( position );
                	Podcast9268.setTimeText(podcast, "0:00");
                }

        		if(podcast.audioService.isPlaying()) podcast.seekBar.postDelayed(podcast.updateRunnable, 1000);
        	}
        	else Podcast9268.hasSeekBarUpdates();
        }
	}
}
