/*
 * Removes dialog 3 and shows the unable_to_get_track_info message as a toast in the screen's
 * context.
 */
package com.mivorio.dev232445.app387456;

import android.widget.Toast;

final class Podcast9260TrackInfoErrorToast implements Runnable {
   final Podcast9260 podcast;

   Podcast9260TrackInfoErrorToast(Podcast9260 player) {
      podcast = player;
   }

   public final void run() {
      podcast.removeDialog(3);
      Toast.makeText(podcast, R.string.unable_to_get_track_info, 1).show();
   }
}
