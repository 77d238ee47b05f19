/*
 * Handles user drags on the episode seek bar. It seeks the audio service only when it is on this
 * screen's currentTrack of the same playlist. It then shows the dragged time and stores it in the
 * audio cache service under the current URI.
 */
package com.mivorio.dev232445.app387456;

import android.widget.SeekBar;

final class EpisodeSeekListener2 implements android.widget.SeekBar.OnSeekBarChangeListener
{
	final Podcast9267_Episode episode;

	EpisodeSeekListener2(Podcast9267_Episode playActivity)
	{
		this.episode = playActivity;
	}

    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // Progress set by the ticker or other code has fromUser false, so it never triggers a seek
        // or cache write.
        if(fromUser && episode.audioService != null)
        {
            boolean tracking = false;

            if(episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()))
            {
                if(episode.audioService.getTrackIndex() == episode.currentTrack) tracking = true;
            }

            if(tracking)
            {
                // progress is passed unchanged, in the same units the ticker sets from
                // getPosition.
                episode.audioService.seekTo( progress );
            }

            episode.setCurrentTime(TimeFormatter.formatMillis(progress));

            if(episode.audioCacheService != null)
            {
                String uri = episode.getCurrentUri();
                episode.audioCacheService.setPosition(uri, progress);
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
