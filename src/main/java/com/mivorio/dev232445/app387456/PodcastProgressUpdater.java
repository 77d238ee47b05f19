package com.mivorio.dev232445.app387456;

final class PodcastProgressUpdater implements Runnable {
    private final Podcast9267 podcast;

    PodcastProgressUpdater(Podcast9267 podcast) {
        this.podcast = podcast;
    }

    /**
     * A position of -1 means none. The bar receives -1 and the label shows 0:00. It posts itself
     * again every 1000 ms only while playing. Without a progress bar it does nothing and does
     * not post again.
     */
    public void run() {
        // Check for active service
        if (podcast.audioService != null) {
            // Check for active progress bar
            if (podcast.progressBar != null) {
                // Get the current position
                int position = podcast.audioService.getPosition();
                // Check for valid position
                if (position != -1) {
                    // Set the progress
                    podcast.progressBar.setProgress(position);
                    // Set time label
                    podcast.setTimeText(TimeFormatter.formatMillis(position));
                } else {
                    // Set the progress
                    podcast.progressBar.setProgress(position);
                    // Set time label
                    podcast.setTimeText("0:00");
                }
                // Check for playing
                if (podcast.audioService.isPlaying()) {
                    // Update again after interval
                    podcast.progressBar.postDelayed(podcast.pendingAction, 1000);
                }
            }
        }
    }
}
