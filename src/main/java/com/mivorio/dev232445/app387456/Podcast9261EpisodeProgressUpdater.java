/*
 * Refreshes Podcast9261_Episode's seek bar and time text from the player. It does this only while
 * the service is playing or paused on this episode's playlist and track. It reposts
 * episode.progressTask after 1000 ms only while playing, so a pause gets one last update and then
 * the loop stops.
 */
package com.mivorio.dev232445.app387456;

final class Podcast9261EpisodeProgressUpdater implements Runnable {
	Podcast9261EpisodeProgressUpdater(Podcast9261_Episode episode) {
		super();
		this.episode = episode;
	}

	final Podcast9261_Episode episode;

	@Override
	public final void run() {
		boolean audioServicePlaying;
		if(this.episode.seekBar != null) {
			if(this.episode.audioService != null) {
				if(!this.episode.audioService.isPlaying()) {
					if(!this.episode.audioService.isPaused()) {
						// A stopped player ends the loop without an update or a repost.
						return;
					}
				}

				audioServicePlaying = true;
				// A mismatched playlist or track skips the display update, but a playing service
				// still reposts.
				if((this.episode.playlist == null) || (!this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist()))) {
					audioServicePlaying = false;
				}
				else if(this.episode.audioService.getTrackIndex() != this.episode.trackIndex) {
					audioServicePlaying = false;
				}

				if(audioServicePlaying) {
					int progress = this.episode.audioService.getPosition();
					// Positions of zero or below show as 0 and "0:00".
					if(progress > 0) {
						this.episode.seekBar.setProgress(progress);
						this.episode.setCurrentTime(TimeFormatter.formatMillis(progress));
					}
					else {
						this.episode.seekBar.setProgress(0);
						this.episode.setCurrentTime("0:00");
					}
				}

				if(this.episode.audioService.isPlaying()) {
					this.episode.seekBar.postDelayed(this.episode.progressTask, 1000);
				}
			}
		}
	}
}
