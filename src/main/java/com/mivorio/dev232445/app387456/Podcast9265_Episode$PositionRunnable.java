package com.mivorio.dev232445.app387456;

/**
 * One-second progress tick of the episode screen: moves the seek bar and time while the service
 * plays the shown track, and posts itself again while playing.
 */
final class Podcast9265_Episode$PositionRunnable implements Runnable {
	final Podcast9265_Episode episode;

	Podcast9265_Episode$PositionRunnable(Podcast9265_Episode episode) {
		this.episode = episode;
	}

	public void run() {
		AudioService service = episode.audioService;
		if (episode.seekBar != null && service != null && (service.isPlaying() || service.isPaused())) {
			// Another track's position never shows here.
			if (episode.playlist != null && episode.playlist.isSamePlaylist(service.getPlaylist())
					&& service.getTrackIndex() == episode.trackIndex) {
				int position = Math.max(service.getPosition(), 0);
				episode.seekBar.setProgress(position);
				episode.setCurrentTime(TimeFormatter.formatMillis(position));
			}
			if (service.isPlaying()) {
				episode.seekBar.postDelayed(episode.positionUpdater, 1000);
			}
		}
	}
}
