/*
 * Moves the episode seek bar and time text to the player's position, then reposts itself every
 * second while the player is playing.
 */
package com.mivorio.dev232445.app387456;

final class ProgressUpdateRunnable implements Runnable {
    final Podcast9262_Episode episode;

    ProgressUpdateRunnable(Podcast9262_Episode podcast9262__Episode) {
        this.episode = podcast9262__Episode;
    }

    public final void run() {
        boolean isCurrent = true;
        // Nothing happens without a seek bar and a playing or paused player, and the loop then
        // stops until something posts it again.
        if (this.episode.seekBar != null && this.episode.audioService != null && (this.episode.audioService.isPlaying() || this.episode.audioService.isPaused())) {
            boolean samePlaylist = this.episode.playlist != null && this.episode.playlist.isSame(this.episode.audioService.getPlaylist());
            // The bar is updated only when the player is on this screen's playlist at this
            // episode's index; otherwise the bar keeps its value.
            if (!samePlaylist || this.episode.audioService.getCurrentIndex() != this.episode.episodeIndex) {
                isCurrent = false;
            }
            if (isCurrent) {
                int position = this.episode.audioService.getPosition();
                // A position of zero or below shows 0:00 with the bar at its start.
                if (position > 0) {
                    this.episode.seekBar.setProgress(position);
                    this.episode.setTimeText(TimeFormatter.format(position));
                } else {
                    this.episode.seekBar.setProgress(0);
                    this.episode.setTimeText("0:00");
                }
            }
            // A paused player gets one update and no repost, so the loop ends there.
            if (this.episode.audioService.isPlaying()) {
                this.episode.seekBar.postDelayed(this.episode.progressRunnable, 1000);
            }
        }
    }
}
