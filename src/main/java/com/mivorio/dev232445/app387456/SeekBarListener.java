package com.mivorio.dev232445.app387456;

import android.widget.SeekBar;

/**
 * Applies user seeks to the player only when this screen's episode is the one playing.
 */
final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Podcast9262_Episode episode;

    SeekBarListener(Podcast9262_Episode podcast9262__Episode) {
        this.episode = podcast9262__Episode;
    }

    public final void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
        boolean samePlaylist;
        // Progress changes made in code are ignored, so setProgress from the updater does not feed
        // back into a seek.
        if (fromUser && this.episode.audioService != null) {
            if (this.episode.playlist == null || !this.episode.playlist.isSame(this.episode.audioService.getPlaylist())) {
                samePlaylist = false;
            } else {
                samePlaylist = true;
            }
            // This needs the same playlist and the same index. A match on one of them alone is not
            // enough.
            boolean isCurrent = samePlaylist && this.episode.audioService.getCurrentIndex() == this.episode.episodeIndex;
            if (isCurrent) {
                this.episode.audioService.seekTo(i);
            }
            // The time label and saved position update even when the player is on another track.
            this.episode.setTimeText(TimeFormatter.format(i));
            if (this.episode.audioCache != null) {
                this.episode.audioCache.setPosition(this.episode.currentTrackId(), i);
            }
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
