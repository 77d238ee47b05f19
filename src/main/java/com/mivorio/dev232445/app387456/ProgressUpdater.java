/*
 * Updates Podcast9259's seek bar and time text from the audio service position, and reposts
 * refreshRunnable every second while playing. Without a seek bar it only refreshes the track
 * title.
 */
package com.mivorio.dev232445.app387456;

final class ProgressUpdater implements Runnable {
	final Podcast9259 podcast;

	ProgressUpdater(final Podcast9259 podcast) {
		this.podcast = podcast;
	}

	public final void run() {
		if (podcast.audioService != null) {
			if (podcast.seekBar != null) {
				final int currentPosition = podcast.audioService.getPosition();

				// A position of -1 is still passed to the bar, but the text shows 0:00.
				if (currentPosition != -1) {
					podcast.seekBar.setProgress(currentPosition);
					podcast.setTimeText(TimeFormatter.formatMillis(currentPosition));
				} else {
					podcast.seekBar.setProgress(currentPosition);
					podcast.setTimeText("0:00");
				}

				if (podcast.audioService.isPlaying()) {
					podcast.seekBar.postDelayed(podcast.refreshRunnable, 1000);
				}
			} else {
				podcast.updateTrackTitle();
			}
		}
	}
}
