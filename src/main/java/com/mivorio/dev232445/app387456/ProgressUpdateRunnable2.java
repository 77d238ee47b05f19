/*
 * Copies the playback position to the playlist screen's seek bar and time text, reposting itself
 * every second while the player is playing.
 */
package com.mivorio.dev232445.app387456;

final class ProgressUpdateRunnable2 implements Runnable {
    final Podcast9263 podcast;

    ProgressUpdateRunnable2(Podcast9263 podcast2) {
        this.podcast = podcast2;
    }

    public final void run() {
        if (this.podcast.audioService != null) {
            if (this.podcast.seekBar != null) {
                int position = this.podcast.audioService.getPosition();
                // A position of -1 shows 0:00; any other value is formatted as milliseconds.
                if (position != -1) {
                    this.podcast.seekBar.setProgress(position);
                    this.podcast.setTimeText(TimeFormatter.formatMillis(position));
                } else {
                    this.podcast.seekBar.setProgress(position);
                    this.podcast.setTimeText("0:00");
                }
                // Without playback there is no repost, so updates stop until the runnable is
                // posted again.
                if (this.podcast.audioService.isPlaying()) {
                    this.podcast.seekBar.postDelayed(this.podcast.refreshRunnable, 1000);
                    return;
                }
                return;
            }
        }
    }
}
