/*
 * Applies user drags of Podcast9261_Episode's seek bar and ignores programmatic changes; nothing
 * happens while no audio service is bound. The player seeks only when it is on this episode's
 * playlist and track. The time text and the cached position for the current file URL are updated
 * in either case.
 */
package com.mivorio.dev232445.app387456;

import android.widget.SeekBar;

final class Podcast9261EpisodeSeekListener implements SeekBar.OnSeekBarChangeListener {
	Podcast9261EpisodeSeekListener(Podcast9261_Episode episode) {
		super();
		this.episode = episode;
	}

	final Podcast9261_Episode episode;

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		boolean playingOurFile;
		if(fromUser) {
			if(this.episode.audioService != null) {
				playingOurFile = true;
				if((this.episode.playlist == null) || (!this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist()))) {
					playingOurFile = false;
				}
				else if(this.episode.audioService.getTrackIndex() != this.episode.trackIndex) {
					playingOurFile = false;
				}

				if(playingOurFile) {
					this.episode.audioService.seekTo(progress);
				}

				// Runs even when another track is playing, so the chosen position is stored for
				// this file.
				this.episode.setCurrentTime(TimeFormatter.formatMillis(progress));
				if(this.episode.audioCache != null) {
					this.episode.audioCache.setPosition(this.episode.getCurrentFileUrl(), progress);
				}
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
