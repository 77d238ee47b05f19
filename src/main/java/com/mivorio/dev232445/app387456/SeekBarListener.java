/*
 * Handles user drags on the episode seek bar. It seeks the player when the player is on this
 * track, and always updates the time label and the position stored in the cache.
 */
package com.mivorio.dev232445.app387456;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Podcast9262_Episode episode;

    SeekBarListener(Podcast9262_Episode podcast9262__Episode) {
        this.episode = podcast9262__Episode;
    }

    /**
     * The fromUser check ignores programmatic changes, such as the setProgress calls made by the
     * periodic progress update.
     */
    public final void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
        boolean samePlaylist;
        if (fromUser && this.episode.audioService != null) {
            if (this.episode.playlist == null || !this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist())) {
                samePlaylist = false;
            } else {
                samePlaylist = true;
            }
            // Seeking needs the same playlist and a matching track index, so dragging another
            // episode's bar only records the new position.
            boolean isCurrent = samePlaylist && this.episode.audioService.getTrackIndex() == this.episode.trackIndex;
            if (isCurrent) {
                this.episode.audioService.seekTo(i);
            }
            this.episode.setCurrentTime(TimeFormatter.formatMillis(i));
            if (this.episode.audioCacheService != null) {
                this.episode.audioCacheService.setPosition(this.episode.getCurrentUri(), i);
            }
        }
    }

    /**
     * Touch start and stop need no handling, because progress changes do all the work.
     */
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
