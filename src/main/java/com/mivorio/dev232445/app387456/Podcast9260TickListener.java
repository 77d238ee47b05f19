package com.mivorio.dev232445.app387456;

import android.view.View;

/**
 * Makes the current time label blink: each run flips its visibility and inverts actionPending for
 * the next run.
 */
final class Podcast9260TickListener implements Runnable {
   final Podcast9260 podcast;

   Podcast9260TickListener(Podcast9260 player) {
      podcast = player;
   }

   public final void run() {
      if(podcast.currentTimeView != null) {
         // actionPending true shows the label; the flag is then inverted, so consecutive runs
         // alternate.
         if(podcast.actionPending)
            podcast.currentTimeView.setVisibility(View.VISIBLE);
         else
            podcast.currentTimeView.setVisibility(View.INVISIBLE);
         boolean toggled;
         if(!podcast.actionPending)
            toggled = true;
         else
            toggled = false;
         podcast.actionPending = toggled;
      }
   }
}
