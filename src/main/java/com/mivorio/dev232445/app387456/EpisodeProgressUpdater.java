/*
 * Runnable that moves the episode seek bar and time label to the audio service's position while it
 * is playing or paused, then posts itself again every 1000 ms only while playing.
 */
package com.mivorio.dev232445.app387456;

final class EpisodeProgressUpdater implements Runnable {
    
    final Podcast9266_Episode episode;
    
    EpisodeProgressUpdater(Podcast9266_Episode episode) {
        super();
        this.episode = episode;
    }
    
    public final void run() {
        if (episode.seekBar != null &&
                episode.audioService != null &&
                (episode.audioService.isPlaying() ||
                        episode.audioService.isPaused())) {
            boolean flag = false;
            
            if (episode.playlist != null)
                if (episode.playlist.isSamePlaylist(episode.audioService
                                                            .getPlaylist()))
                    flag = true;
            // The position is shown only when the service holds this screen's playlist and is on
            // this screen's trackIndex, so another track's time never appears here.
            if (flag &&
                    episode.audioService.getTrackIndex() != episode.trackIndex)
                flag = false;
            if (flag) {
                int pos = episode.audioService.getPosition();
                // A position of 0 or less shows as 0:00.
                if (pos > 0) {
                    episode.seekBar.setProgress(pos);
                    episode.setCurrentTime(TimeFormatter.formatMillis(pos));
                } else {
                    episode.seekBar.setProgress(0);
                    episode.setCurrentTime("0:00");
                }
            }
            if (episode.audioService.isPlaying())
                episode.seekBar.postDelayed(episode.progressUpdater,
                                                1000L);
        }
    }
}
