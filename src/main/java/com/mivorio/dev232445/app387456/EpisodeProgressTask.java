package com.mivorio.dev232445.app387456;

/**
 * Handler used to synchronize the progress indicator with the current track position of the audio service.
 */
final class EpisodeProgressTask implements Runnable {
    final Podcast9268_Episode episode;

    EpisodeProgressTask(Podcast9268_Episode parent) {
        episode = parent;
    }

    @Override
    public void run() {
        // Synchronize the progress indicator with the audio service and update the current time.
        // Only update when the current list item is the one associated with the audio service.
        if (episode.seekBar != null && episode.audioService != null) {
            if (episode.audioService.isPlaying() || episode.audioService.isPaused()) {
                boolean isCurrentPlaybackTrack = false;

                if (episode.playlist != null) {
                    if (episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) == true &&
                            episode.audioService.getTrackIndex() == episode.trackIndex)
                    {
                        isCurrentPlaybackTrack = true;
                    }
                }

                // Position is pushed only for the episode the service is actually playing, so a
                // different episode's bar keeps its own value.
                if (isCurrentPlaybackTrack) {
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

                // Re-schedule this handler while playing
                if (episode.audioService.isPlaying()) {
                    // The task posts itself again every 1000 ms while playing, so the bar moves
                    // about once a second.
                    episode.seekBar.postDelayed(episode.progressRunnable, 1000);
                }
            }
        }
    }
}
