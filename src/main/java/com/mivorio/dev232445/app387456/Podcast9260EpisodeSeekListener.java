/*
 * Handles user drags of the episode seek bar: the time label and cached position follow the bar,
 * while the audio service seeks only when it is playing this screen's track.
 */
package com.mivorio.dev232445.app387456;

import android.widget.SeekBar;

final class Podcast9260EpisodeSeekListener implements SeekBar.OnSeekBarChangeListener {
   final Podcast9260_Episode episode;

   Podcast9260EpisodeSeekListener(Podcast9260_Episode cast) {
      episode = cast;
   }

   public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
      boolean seekAllowed = true;
      // Programmatic progress changes, such as those from the progress updater, are ignored, as is
      // any change with no audio service bound.
      if(fromUser && episode.audioService != null) {
         boolean samePlaylist;
         if(episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()))
            samePlaylist = seekAllowed;
         else
            samePlaylist = false;
         if(!samePlaylist || episode.audioService.getTrackIndex() != episode.trackIndex) {
            seekAllowed = false;
         }
         if(seekAllowed)
            episode.audioService.seekTo(progress);
         episode.setCurrentTime(TimeFormatter.formatMillis(progress));
         // Stores the position for the current URL even without seeking, e.g. dragging to 90000 on
         // a non-current track saves 90000 while playback stays where it is.
         if(episode.cacheService != null)
            episode.cacheService.setPosition(episode.getCurrentUrl(), progress);
         }
   }

   public final void onStartTrackingTouch(SeekBar seekbar) {
   }

   public final void onStopTrackingTouch(SeekBar seekbar) {
   }
}
