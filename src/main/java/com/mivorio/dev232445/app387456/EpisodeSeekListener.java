/*
 * Applies user drags on the episode seek bar. It seeks the audio service when the service is on
 * this episode's track, updates the time label, and stores the position in the cache service for
 * the current URL.
 */
package com.mivorio.dev232445.app387456;

import android.widget.SeekBar;

final class EpisodeSeekListener implements SeekBar.OnSeekBarChangeListener {
	final Podcast9259_Episode episode;

	EpisodeSeekListener(final Podcast9259_Episode episode) {
		this.episode = episode;
	}

	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		// Progress set from code, such as setProgress calls, arrives with fromUser false and is
		// ignored.
		if (fromUser && episode.audioService != null) {
			final boolean isCurrentList = episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
			final boolean isCurrentTrack = isCurrentList && episode.audioService.getTrackIndex() == episode.currentTrack;

			if (isCurrentTrack) {
				episode.audioService.seekTo(progress);
			}

			episode.setCurrentTime(TimeFormatter.formatMillis(progress));

			if (episode.cacheService != null) {
				episode.cacheService.setPosition(episode.getCurrentUrl(), progress);
			}
		}
	}

	public final void onStartTrackingTouch(final SeekBar seekBar) {
	}

	public final void onStopTrackingTouch(final SeekBar seekBar) {
	}
}
