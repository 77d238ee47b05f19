/*
 * Handles user drags of the episode seek bar. It seeks the audio service only when that service is
 * on this screen's playlist and track, but it always updates the time text and stores the new
 * position in the cache service for the current file. Progress changes not made by the user are
 * ignored through fromUser, and with no audio service bound nothing happens.
 */
package com.mivorio.dev232445.app387456;

import android.widget.SeekBar;

final class EpisodeSeekListener3 implements SeekBar.OnSeekBarChangeListener {
    Podcast9272_Episode episode;

    EpisodeSeekListener3(Podcast9272_Episode episode) {
        this.episode = episode;
    }


    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.episode.audioService != null) {
            boolean onServicePlaylist;
            if (this.episode.playlist != null && this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist())) {
                onServicePlaylist = true;
            } else {
                onServicePlaylist = false;
            }

            boolean isCurrentTrack = false;
            if (onServicePlaylist) {
                int currentIndex = this.episode.audioService.getTrackIndex();
                int trackIndex = this.episode.trackIndex;
                isCurrentTrack = false;
                if (currentIndex == trackIndex) {
                    isCurrentTrack = true;
                }
            }

            // For example, dragging to 30000 seeks to 30000 ms only on the current track;
            // otherwise the position is just saved in the cache.
            if (isCurrentTrack) {
                this.episode.audioService.seekTo(progress);
            }

            this.episode.setCurrentTime(TimeFormatter.formatMillis(progress));
            if (this.episode.audioCache != null) {
                AudioCacheService cache = this.episode.audioCache;
                String url = this.episode.getCurrentFileUrl();
                cache.setPosition(url, progress);
            }
        }

    }

    /**
     * Touch start and stop need no handling; all the work happens on each progress change.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
