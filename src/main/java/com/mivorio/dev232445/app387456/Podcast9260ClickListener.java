/*
 * Clears showingTrackInfo when any button of its dialog is clicked, whatever button index arrives.
 */
package com.mivorio.dev232445.app387456;

import android.content.DialogInterface;

final class Podcast9260ClickListener implements android.content.DialogInterface.OnClickListener {
   final Podcast9260 podcast;

   Podcast9260ClickListener(Podcast9260 player) {
      podcast = player;
   }

   public final void onClick(DialogInterface dialoginterface, int i) {
      podcast.showingTrackInfo = false;
   }
}
