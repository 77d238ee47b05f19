/*
 * Handles user drags on the episode seek bar. It seeks the audio service only when that service is
 * on this screen's track of the same playlist. It then updates the time text and, when a cache is
 * present, stores the position for the current URI.
 */
package com.mivorio.dev232445.app387456;

import android.widget.SeekBar;

final class EpisodeSeekBarListener2 implements SeekBar.OnSeekBarChangeListener
{
	final Podcast9268_Episode episode;

	EpisodeSeekBarListener2(Podcast9268_Episode playActivity)
	{
		this.episode = playActivity;
	}

    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // Changes set from code arrive with fromUser false and are ignored. An unbound audio
        // service also skips the whole update, including the cache write.
        if(fromUser && episode.audioService != null)
        {
            boolean tracking = false;

            if(episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()))
            {
                if(episode.audioService.getTrackIndex() == episode.trackIndex) tracking = true;
            }

            if(tracking)
            {
                episode.audioService.seekTo( progress );
            }

            episode.setCurrentTime(TimeFormatter.formatMillis(progress));

            if(episode.audioCache != null)
            {
                String uri = episode.getCurrentUri();
                episode.audioCache.setPosition(uri, progress);
            }
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
