package com.mivorio.dev232445.app387456;

/**
 * Handler used to synchronize the progress indicator with the current track position of the audio service.
 */
final class PodcastUpdateRunnable implements Runnable {
    final Podcast9269 podcast;

    PodcastUpdateRunnable(Podcast9269 parent) {
        podcast = parent;
    }

    @Override
    public void run() {
        // Synchronize the progress indicator with the audio service and update the current time.
        if (podcast.audioService != null) {
            if (podcast.seekBar != null) {
                int position = podcast.audioService.getPosition();
                // -1 means there is no position: the bar is set to -1 and the label to "0:00".
                if (position != -1) {
                    podcast.seekBar.setProgress(position);
                    String currentTime = TimeFormatter.formatMillis(position);
                    podcast.setCurrentTime(currentTime);
                } else {
                    podcast.seekBar.setProgress(position);
                    String currentTime = "0:00";
                    podcast.setCurrentTime(currentTime);
                }

                // Re-schedule this handler and all that fun stuff
                if (podcast.audioService.isPlaying() == true) {
                    podcast.seekBar.postDelayed(podcast.updateRunnable, 1000);
                }
            }
        }
    }
}
