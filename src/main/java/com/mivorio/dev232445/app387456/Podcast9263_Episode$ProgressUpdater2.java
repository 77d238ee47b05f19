package com.mivorio.dev232445.app387456;

/**
 * Moves the seek bar and the current time with the player while it plays the shown track, and
 * runs again a second later while playing.
 */
final class Podcast9263_Episode$ProgressUpdater2 implements Runnable {
	final Podcast9263_Episode episode;

	Podcast9263_Episode$ProgressUpdater2(Podcast9263_Episode episode) {
		this.episode = episode;
	}

	public final void run() {
		AudioService player = this.episode.audioService;
		if (this.episode.seekBar != null && player != null && (player.isPlaying() || player.isPaused())) {
			if (this.episode.playlist != null && this.episode.playlist.isSamePlaylist(player.getPlaylist())
					&& player.getTrackIndex() == this.episode.currentTrack) {
				int position = Math.max(player.getPosition(), 0);
				this.episode.seekBar.setProgress(position);
				this.episode.setCurrentTime(TimeFormatter.formatMillis(position));
			}
			if (player.isPlaying()) {
				this.episode.seekBar.postDelayed(this.episode.progressUpdater, 1000);
			}
		}
	}
}
