/*
 * Seek bar listener that reacts only to user drags while an audio service is bound. It seeks the
 * service when the service is on this screen's track, shows the new time and saves the position in
 * the cache for the current URI.
 */
package com.mivorio.dev232445.app387456;

import android.widget.SeekBar;

final class EpisodeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    
    final Podcast9266_Episode episode;
    
    EpisodeSeekBarListener(Podcast9266_Episode episode) {
        super();
        this.episode = episode;
    }
    
    public final void onProgressChanged(SeekBar seek, int pos, boolean changed) {
        if (changed) {
            if (episode.audioService != null) {
                if ((episode.playlist != null && episode.playlist.isSamePlaylist(
                        episode.audioService.getPlaylist()))
                        && episode.audioService.getTrackIndex() == episode.trackIndex)
                    episode.audioService.seekTo(pos);
                // The label and the saved position update even when the service is on another
                // track.
                episode.setCurrentTime(TimeFormatter.formatMillis(pos));
                if (episode.audioCacheService != null)
                    episode.audioCacheService.setPosition(
                            episode.getCurrentUri(), pos);
            }
        }
    }
    
    public final void onStartTrackingTouch(SeekBar bar) {
    }
    
    public final void onStopTrackingTouch(SeekBar bar) {
    }
}
