package com.mivorio.dev232445.app387456;

import android.view.View;

/**
 * Blinks the current time label; audioReady is inverted on every run.
 */
final class Podcast9260EpisodeVisibilityToggle implements Runnable {
   final Podcast9260_Episode episode;

   Podcast9260EpisodeVisibilityToggle(Podcast9260_Episode cast) {
      episode = cast;
   }

   public final void run() {
      if(episode.currentTimeText != null) {
         if(episode.audioReady)
            episode.currentTimeText.setVisibility(View.VISIBLE);
         else
            episode.currentTimeText.setVisibility(View.INVISIBLE);
         episode.audioReady = !episode.audioReady;
      }
   }
}
