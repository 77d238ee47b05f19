/*
 * Scrolls the given view to trackInfoScrollY, read when the runnable runs rather than when it was
 * created.
 */
package com.mivorio.dev232445.app387456;

import android.widget.ScrollView;

final class Podcast9260ScrollRunnable implements Runnable {
   final Podcast9260 podcast;
   final ScrollView view;

   Podcast9260ScrollRunnable(Podcast9260 player, ScrollView scrollview) {
      podcast = player;
      view = scrollview;
   }

   public final void run() {
      view.scrollTo(0, podcast.trackInfoScrollY);
   }
}
