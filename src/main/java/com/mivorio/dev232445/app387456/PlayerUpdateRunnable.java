package com.mivorio.dev232445.app387456;

/**
 * Moves the Podcast9266 list's seek bar and time to the player's position, and posts itself again
 * every second while playing. A position of -1 shows as 0:00.
 */
final class PlayerUpdateRunnable implements Runnable {
    final Podcast9266 podcast;

    PlayerUpdateRunnable(Podcast9266 podcast) {
        this.podcast = podcast;
    }

    public void run() {
        if (podcast.audioService != null && podcast.seekBar != null) {
            int position = podcast.audioService.getPosition();
            podcast.seekBar.setProgress(position);
            podcast.setTimeCurrent(position != -1 ? TimeFormatter.formatMillis(position) : "0:00");
            if (podcast.audioService.isPlaying()) {
                podcast.seekBar.postDelayed(podcast.pendingRunnable, 1000);
            }
        }
    }
}
