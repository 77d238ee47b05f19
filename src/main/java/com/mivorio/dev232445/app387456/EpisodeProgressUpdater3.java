/*
 * Periodic progress tick for the episode screen. While the audio service is playing or paused on
 * this screen's playlist and track, it copies the playback position into the seek bar and the
 * current time text. It reposts the episode's progressRunnable on the seek bar every second while
 * the service is playing, so a pause or stop ends the loop after one more run.
 */
package com.mivorio.dev232445.app387456;

final class EpisodeProgressUpdater3 implements Runnable {
    Podcast9272_Episode episode;

    EpisodeProgressUpdater3(Podcast9272_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (this.episode.seekBar != null) {
            if (this.episode.audioService != null && (this.episode.audioService.isPlaying() || this.episode.audioService.isPaused())) {
                boolean onServicePlaylist;
                // A null screen playlist counts as not being on the service's playlist.
                if (this.episode.playlist != null && this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist())) {
                    onServicePlaylist = true;
                } else {
                    onServicePlaylist = false;
                }

                boolean isCurrentTrack = false;
                if (onServicePlaylist) {
                    int currentIndex = this.episode.audioService.getTrackIndex();
                    Podcast9272_Episode current = this.episode;
                    isCurrentTrack = false;
                    if (currentIndex == current.trackIndex) {
                        isCurrentTrack = true;
                    }
                }

                if (isCurrentTrack) {
                    int position = this.episode.audioService.getPosition();
                    // Positions of zero or below show 0:00; for example, -1 gives progress 0 and
                    // 0:00.
                    if (position > 0) {
                        this.episode.seekBar.setProgress(position);
                        this.episode.setCurrentTime(TimeFormatter.formatMillis(position));
                    } else {
                        this.episode.seekBar.setProgress(0);
                        this.episode.setCurrentTime("0:00");
                    }
                }

                // Reposted even when this screen is not on the current track, as long as the
                // service is playing.
                if (this.episode.audioService.isPlaying()) {
                    this.episode.seekBar.postDelayed(this.episode.progressRunnable, 1000L);
                }
            }

        }
    }
}
