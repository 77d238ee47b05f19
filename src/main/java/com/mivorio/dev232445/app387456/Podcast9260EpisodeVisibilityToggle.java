/*
 * Runnable that switches the episode screen's current time label between visible and invisible,
 * one step per run.
 */
package com.mivorio.dev232445.app387456;

import android.view.View;

/**
 * Blinks the current time label; serviceFlag is inverted on every run.
 */
final class Podcast9260EpisodeVisibilityToggle implements Runnable {
   final Podcast9260_Episode episode;

   Podcast9260EpisodeVisibilityToggle(Podcast9260_Episode cast) {
      episode = cast;
   }

   public final void run() {
      // Without the label, serviceFlag is left unchanged as well.
      if(episode.currentTimeText != null) {
         // serviceFlag true shows the label on this run; the inversion below makes the next run
         // hide it.
         if(episode.serviceFlag)
            episode.currentTimeText.setVisibility(View.VISIBLE);
         else
            episode.currentTimeText.setVisibility(View.INVISIBLE);
         episode.serviceFlag = !episode.serviceFlag;
      }
   }
}
