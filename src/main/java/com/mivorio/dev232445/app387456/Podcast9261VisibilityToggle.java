/*
 * Runnable that blinks the second screen's current time label: playbackDisabled true shows it,
 * false hides it, and the flag is inverted after each run.
 */
package com.mivorio.dev232445.app387456;

import android.view.View;

final class Podcast9261VisibilityToggle implements Runnable {
   final Podcast9261 podcast;

   Podcast9261VisibilityToggle(Podcast9261 player) {
      podcast = player;
   }

   public final void run() {
      // Without the label, neither visibility nor playbackDisabled changes.
      if(podcast.timeCurrentView != null) {
         if(podcast.playbackDisabled)
            podcast.timeCurrentView.setVisibility(View.VISIBLE);
         else
            podcast.timeCurrentView.setVisibility(View.INVISIBLE);
         boolean toggled;
         if(!podcast.playbackDisabled)
            toggled = true;
         else
            toggled = false;
         podcast.playbackDisabled = toggled;
      }
   }
}
