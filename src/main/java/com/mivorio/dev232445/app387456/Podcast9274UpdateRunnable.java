package com.mivorio.dev232445.app387456;

/**
 * Shows the player's position on the seek bar and the time label, and runs again a second later
 * while the player plays.
 */
final class Podcast9274UpdateRunnable implements Runnable {
	Podcast9274 podcast;

	Podcast9274UpdateRunnable(Podcast9274 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		if (this.podcast.audioService != null && this.podcast.seekBar != null) {
			int position = this.podcast.audioService.getPosition();
			this.podcast.seekBar.setProgress(position);
			this.podcast.setCurrentTimeText(position != -1 ? TimeFormatter.formatMillis(position) : "0:00");
			if (this.podcast.audioService.isPlaying()) {
				this.podcast.seekBar.postDelayed(this.podcast.updateRunnable, 1000);
			}
		}
	}
}
