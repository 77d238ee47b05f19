/*
 * Updates the episode seek bar and time label from the audio service's position while it is
 * playing or paused, and reposts itself every second only while playing.
 */
package com.mivorio.dev232445.app387456;

final class EpisodeProgressRunnable implements Runnable {
	final Podcast9259_Episode episode;

	EpisodeProgressRunnable(final Podcast9259_Episode episode) {
		this.episode = episode;
	}

	public final void run() {
		if (episode.seekBar != null && episode.audioService != null) {
			if (episode.audioService.isPlaying() || episode.audioService.isPaused()) {
				final boolean isCurrentList = episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
				final boolean isCurrentTrack = isCurrentList && episode.audioService.getTrackIndex() == episode.currentTrack;

				// Only the episode's own track moves the bar; any other track still keeps the loop
				// alive without changing the display.
				if (isCurrentTrack) {
					final int currentPosition = episode.audioService.getPosition();

					// A non-positive position shows as 0 and 0:00.
					if (currentPosition > 0) {
						episode.seekBar.setProgress(currentPosition);
						episode.setCurrentTime(TimeFormatter.formatMillis(currentPosition));
					} else {
						episode.seekBar.setProgress(0);
						episode.setCurrentTime("0:00");
					}
				}

				if (episode.audioService.isPlaying()) {
					episode.seekBar.postDelayed(episode.progressRunnable, 1000);
				}
			}
		}
	}
}
