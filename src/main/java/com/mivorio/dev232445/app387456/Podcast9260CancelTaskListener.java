/*
 * On dialog cancel, cancels the pending load task with interruption allowed, drops it and the item
 * it was loading, and removes dialog 3; with no pending task it does nothing.
 */
package com.mivorio.dev232445.app387456;

import android.content.DialogInterface;

final class Podcast9260CancelTaskListener implements DialogInterface.OnCancelListener {
   final Podcast9260 podcast;

   Podcast9260CancelTaskListener(Podcast9260 player) {
      podcast = player;
   }

   public final void onCancel(DialogInterface dialoginterface) {
      if(podcast.pendingLoadTask != null) {
         podcast.pendingLoadTask.cancel(true);
         podcast.pendingLoadTask = null;
         podcast.trackInfoItem = null;
         podcast.removeDialog(3);
      }
   }
}
