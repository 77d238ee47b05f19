package com.mivorio.dev232445.app387456;

import android.widget.SeekBar;

/**
 * A drag on the episode seek bar seeks the player when it plays the shown track, and is always
 * kept in the cache as the track's resume position.
 */
final class Podcast9265_Episode$SeekChangeListener implements SeekBar.OnSeekBarChangeListener {
	final Podcast9265_Episode episode;

	Podcast9265_Episode$SeekChangeListener(Podcast9265_Episode episode) {
		this.episode = episode;
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		AudioService service = episode.audioService;
		if (fromUser && service != null) {
			if (episode.playlist != null && episode.playlist.isSamePlaylist(service.getPlaylist())
					&& service.getTrackIndex() == episode.trackIndex) {
				service.seekTo(progress);
			}
			episode.setCurrentTime(TimeFormatter.formatMillis(progress));
			if (episode.cacheService != null) {
				episode.cacheService.setPosition(episode.getCurrentUrl(), progress);
			}
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
