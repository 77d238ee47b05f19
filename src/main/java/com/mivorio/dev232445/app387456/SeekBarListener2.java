package com.mivorio.dev232445.app387456;

import android.widget.SeekBar;

/**
 * A seek by the user moves the player when it plays the shown track; the time shows the new
 * position and the cache keeps it for the next start.
 */
final class SeekBarListener2 implements SeekBar.OnSeekBarChangeListener {
	final Podcast9263_Episode episode;

	SeekBarListener2(Podcast9263_Episode episode) {
		this.episode = episode;
	}

	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		AudioService player = this.episode.audioService;
		if (fromUser && player != null) {
			if (this.episode.playlist != null && this.episode.playlist.isSamePlaylist(player.getPlaylist())
					&& player.getTrackIndex() == this.episode.currentTrack) {
				player.seekTo(progress);
			}
			this.episode.setCurrentTime(TimeFormatter.formatMillis(progress));
			if (this.episode.cacheService != null) {
				this.episode.cacheService.setPosition(this.episode.getCurrentUri(), progress);
			}
		}
	}

	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
