package com.mivorio.dev232445.app387456;

import android.widget.SeekBar;

/**
 * The event handler used to manage the progress seek bar OnSeekBarChangeListener
 */
final class EpisodeSeekBarListener3 implements SeekBar.OnSeekBarChangeListener {
    final Podcast9269_Episode episode;

    EpisodeSeekBarListener3(Podcast9269_Episode parent) {
        episode = parent;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The user has adjusted the progress seek bar.  The playback position is moved
        // when this episode is the one the audio service is playing.
        if (fromUser && episode.audioService != null) {
            boolean isCurrentPlaybackTrack = false;

            if (episode.playlist != null) {
                if (episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) == true &&
                        episode.audioService.getTrackIndex() == episode.currentTrack) {
                    isCurrentPlaybackTrack = true;
                }
            }

            // A seek reaches the service only for the episode it is playing; for others the
            // position is just shown and stored.
            if (isCurrentPlaybackTrack) {
                episode.audioService.seekTo(progress);
            }

            String progressTime = TimeFormatter.formatMillis(progress);
            episode.setCurrentTime(progressTime);

            // The dragged position is saved in the cache, so the episode starts there next time.
            if (episode.cacheService != null) {
                episode.cacheService.setPosition(episode.getCurrentUri(), progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
