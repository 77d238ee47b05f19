/*
 * Clears the screen's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.mivorio.dev232445.app387456;

import android.content.DialogInterface;

final class Podcast9260CancelListener implements DialogInterface.OnCancelListener {
   final Podcast9260 podcast;

   Podcast9260CancelListener(Podcast9260 player) {
      podcast = player;
   }

   public final void onCancel(DialogInterface dialoginterface) {
      podcast.showingTrackInfo = false;
   }
}
