package com.mivorio.dev232445.app387456;

/**
 * While the player plays or pauses the shown track, shows its position on the seek bar and the
 * time label; runs again a second later while it plays.
 */
final class PositionUpdateTask implements Runnable {
	Podcast9274_Episode episode;

	PositionUpdateTask(Podcast9274_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void run() {
		AudioService service = this.episode.audioService;
		if (this.episode.seekBar != null && service != null && (service.isPlaying() || service.isPaused())) {
			if (this.episode.playlist != null && this.episode.playlist.isSamePlaylist(service.getPlaylist())
					&& service.getTrackIndex() == this.episode.currentTrack) {
				int position = Math.max(service.getPosition(), 0);
				this.episode.seekBar.setProgress(position);
				this.episode.setCurrentTime(TimeFormatter.formatMillis(position));
			}
			if (service.isPlaying()) {
				this.episode.seekBar.postDelayed(this.episode.positionTicker, 1000);
			}
		}
	}
}
