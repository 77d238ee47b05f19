package com.mivorio.dev232445.app387456;

/**
 * Handler used to synchronize the progress indicator with the current track position of the audio service.
 */
final class PodcastProgressTask implements Runnable {
    final Podcast9269 podcast;

    PodcastProgressTask(Podcast9269 parent) {
        podcast = parent;
    }

    @Override
    public void run() {
        // Synchronize the progress indicator with the audio service and update the current time.
        if (podcast.audioService != null) {
            if (podcast.seekBar != null) {
                int position = podcast.audioService.getCurrentPosition();
                // -1 means there is no position: the bar is set to -1 and the label to "0:00".
                if (position != -1) {
                    podcast.seekBar.setProgress(position);
                    String currentTime = Podcast9269.getTimeAsString(position);
                    podcast.setCurrentTime(currentTime);
                } else {
                    podcast.seekBar.setProgress(position);
                    String currentTime = "0:00";
                    podcast.setCurrentTime(currentTime);
                }

                // Re-schedule this handler and all that fun stuff
                if (podcast.audioService.isPlaying() == true) {
                    podcast.seekBar.postDelayed(podcast.postedRunnable, 1000);
                }
            } else {
                Podcast9269.getStreamType();
            }
        }
    }
}
