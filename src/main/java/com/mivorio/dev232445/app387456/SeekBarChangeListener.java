package com.mivorio.dev232445.app387456;

import android.widget.SeekBar;

/**
 * A drag on the seek bar seeks the player when it is on the shown track, and always shows the
 * time and saves it as the track's resume position.
 */
final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
	Podcast9274_Episode episode;

	SeekBarChangeListener(Podcast9274_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		AudioService service = this.episode.audioService;
		if (fromUser && service != null) {
			if (this.episode.playlist != null && this.episode.playlist.isSamePlaylist(service.getPlaylist())
					&& service.getTrackIndex() == this.episode.currentTrack) {
				service.seekTo(progress);
			}
			this.episode.setCurrentTime(TimeFormatter.formatMillis(progress));
			if (this.episode.audioCache != null) {
				this.episode.audioCache.setPosition(this.episode.getCurrentFile(), progress);
			}
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
