/*
 * Per-second updater for the second screen's progress bar and time label, reposting
 * refreshRunnable only while the audio service is playing.
 */
package com.mivorio.dev232445.app387456;

final class Podcast9261ProgressUpdater implements Runnable {
   final Podcast9261 podcast;

   Podcast9261ProgressUpdater(Podcast9261 player) {
      podcast = player;
   }

   public final void run() {
      if(podcast.audioService != null) {
         if(podcast.progressBar != null) {
            int position = podcast.audioService.getPosition();
            // A position of -1 goes to the bar unchanged and shows 0:00; other positions are
            // formatted for the label.
            if(position != -1) {
               podcast.progressBar.setProgress(position);
               podcast.setTimeText(TimeFormatter.formatMillis(position));
            } else {
               podcast.progressBar.setProgress(position);
               podcast.setTimeText("0:00");
            }
            if(podcast.audioService.isPlaying())
               podcast.progressBar.postDelayed(podcast.refreshRunnable, 1000L);
         }
      }
   }
}
