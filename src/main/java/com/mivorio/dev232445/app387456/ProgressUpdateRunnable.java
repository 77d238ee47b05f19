/*
 * Copies Podcast9262's player position into the seek bar and time text. A position of -1 shows
 * "0:00", though the seek bar receives the raw value either way. It reposts pendingRunnable after
 * 1000 ms only while playing.
 */
package com.mivorio.dev232445.app387456;

final class ProgressUpdateRunnable implements Runnable {
	ProgressUpdateRunnable(Podcast9262 podcast) {
		super();
		this.podcast = podcast;
	}

	final Podcast9262 podcast;

	@Override
	public final void run() {
		if(this.podcast.audioService != null) {
			if(this.podcast.seekBar != null) {
				int progress = this.podcast.audioService.getPosition();
				if(progress != -1) {
					this.podcast.seekBar.setProgress(progress);
					this.podcast.setTimeText(TimeFormatter.formatMillis(progress));
				}
				else {
					this.podcast.seekBar.setProgress(progress);
					this.podcast.setTimeText("0:00");
				}

				if(this.podcast.audioService.isPlaying()) {
					this.podcast.seekBar.postDelayed(this.podcast.pendingRunnable, 1000);
				}
			}
		}
	}
}
