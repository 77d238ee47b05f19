package com.mivorio.dev232445.app387456;

import android.widget.TextView;

/**
 * Moves the seek bar and the current time with the player, and runs again a second later while
 * it plays. An unknown position (-1) shows as 0:00.
 */
final class Podcast9264UpdateRunnable implements Runnable {
	final Podcast9264 podcast;

	Podcast9264UpdateRunnable(Podcast9264 podcast) {
		this.podcast = podcast;
	}

	public final void run() {
		if (this.podcast.audioService != null && this.podcast.seekBar != null) {
			int position = this.podcast.audioService.getPosition();
			this.podcast.seekBar.setProgress(position);
			if (this.podcast.currentTimeView == null) {
				this.podcast.currentTimeView = (TextView) this.podcast.findViewById(R.id.time_current);
			}
			if (this.podcast.currentTimeView != null) {
				this.podcast.currentTimeView.setText(position != -1 ? TimeFormatter.formatMillis(position) : "0:00");
			}
			if (this.podcast.audioService.isPlaying()) {
				this.podcast.seekBar.postDelayed(this.podcast.updateRunnable, 1000);
			}
		}
	}
}
