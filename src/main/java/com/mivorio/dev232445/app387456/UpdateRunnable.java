/*
 * Progress tick for the podcast screen: it copies the audio service position into the seek bar and
 * the time text, and reposts the screen's pendingAction every second while the service is playing.
 * Without a service or a seek bar it does nothing and is not reposted.
 */
package com.mivorio.dev232445.app387456;

final class UpdateRunnable implements Runnable {
    Podcast9272 podcast;

    UpdateRunnable(Podcast9272 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (this.podcast.audioService != null) {
            if (this.podcast.seekBar != null) {
                int position = this.podcast.audioService.getPosition();
                // A position of -1 shows 0:00 as the time text.
                if (position != -1) {
                    this.podcast.seekBar.setProgress(position);
                    this.podcast.setTimeText(TimeFormatter.formatMillis(position));
                } else {
                    this.podcast.seekBar.setProgress(position);
                    this.podcast.setTimeText("0:00");
                }

                if (this.podcast.audioService.isPlaying()) {
                    this.podcast.seekBar.postDelayed(this.podcast.pendingAction, 1000L);
                }
            }

        }
    }
}
