/*
 * Periodic task that moves the episode seek bar and time label to the audio service's position
 * while this screen's track is current, rescheduling itself every second during playback.
 */
package com.mivorio.dev232445.app387456;

final class Podcast9260EpisodeProgressUpdater implements Runnable {
   final Podcast9260_Episode episode;

   Podcast9260EpisodeProgressUpdater(Podcast9260_Episode cast) {
      episode = cast;
   }

   public final void run() {
      boolean isCurrentTrack = true;
      if(episode.seekBar != null && episode.audioService != null && (episode.audioService.isPlaying() || episode.audioService.isPaused())) {
         boolean samePlaylist;
         if(episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()))
            samePlaylist = isCurrentTrack;
         else
            samePlaylist = false;
         // The screen's track is current only if the service holds the same playlist and the same
         // trackIndex.
         if(!samePlaylist || episode.audioService.getTrackIndex() != episode.trackIndex) {
            isCurrentTrack = false;
         }
         if(isCurrentTrack) {
            int position = episode.audioService.getPosition();
            // Zero or negative positions reset the bar and show 0:00.
            if(position > 0) {
               episode.seekBar.setProgress(position);
               episode.setCurrentTime(TimeFormatter.formatMillis(position));
            } else
            {
               episode.seekBar.setProgress(0);
               episode.setCurrentTime("0:00");
            }
         }
         // Reposts via seekBar every 1000 ms while playing, even when another track is current;
         // pausing ends the cycle.
         if(episode.audioService.isPlaying())
            episode.seekBar.postDelayed(episode.progressUpdater, 1000L);
      }
   }
}
