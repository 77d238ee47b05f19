/*
 * Per-second updater for the playlist screen's seek bar and time label while the audio service
 * plays; it stops rescheduling once playback stops.
 */
package com.mivorio.dev232445.app387456;

final class Podcast9260UpdateRunnable implements Runnable {
   final Podcast9260 podcast;

   Podcast9260UpdateRunnable(Podcast9260 player) {
      podcast = player;
   }

   public final void run() {
      if(podcast.audioService != null) {
         if(podcast.seekBar != null) {
            int position = podcast.audioService.getPosition();
            // A position of -1 goes to the bar unchanged and shows 0:00; any other value is
            // formatted for the label.
            if(position != -1) {
               podcast.seekBar.setProgress(position);
               podcast.setTimeText(TimeFormatter.formatMillis(position));
            } else {
               podcast.seekBar.setProgress(position);
               podcast.setTimeText("0:00");
            }
            if(podcast.audioService.isPlaying())
               podcast.seekBar.postDelayed(podcast.updateRunnable, 1000L);
         }
      }
   }
}
