package com.mivorio.dev232445.app387456;

/**
 * Handler used to synchronize the progress indicator with our audio service.
 */
final class EpisodeProgressUpdateTask implements Runnable {
    final Podcast9269_Episode episode;

    EpisodeProgressUpdateTask(Podcast9269_Episode parent) {
        episode = parent;
    }

    @Override
    public void run() {
        // Synchronize the progress indicator with the audio service and update
        // the current time. Only update when the current list item is the one
        // associated with the audio service.
        if (episode.seekBar != null && episode.audioService != null) {
            // Neither playing nor paused means stopped, and then the task does nothing and does
            // not post itself again.
            if (episode.audioService.isPlaying() || episode.audioService.isPaused()) {
                boolean isCurrentPlaybackTrack = false;

                if (episode.playlist != null &&
                        episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) &&
                        episode.audioService.getTrackIndex() == episode.currentTrack)
                {
                    isCurrentPlaybackTrack = true;
                }

                // Position is pushed only for the episode the service is playing, so a different
                // episode's bar keeps its own value.
                if (isCurrentPlaybackTrack)
                {
                    int position = episode.audioService.getPosition();
                    // Zero or negative positions show as "0:00" with the bar at 0, so the label
                    // never shows a negative time.
                    if (position > 0) {
                        episode.seekBar.setProgress(position);
                        String currentTime = TimeFormatter.formatMillis(position);
                        episode.setCurrentTime(currentTime);
                    } else {
                        episode.seekBar.setProgress(0);
                        String currentTime = "0:00";
                        episode.setCurrentTime(currentTime);
                    }
                }

                // Re-schedule this handler and all that fun stuff
                if (episode.audioService.isPlaying()) {
                    // The task posts itself again every 1000 ms while playing, so the bar moves
                    // about once a second.
                    episode.seekBar.postDelayed(episode.progressUpdater, 1000);
                }
            }
        }
    }
}
