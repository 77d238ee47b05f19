/*
 * View click handler that starts playback on the episode screen using that screen's current
 * playMode; the byte constructor parameter is ignored and only delegates to the private
 * constructor.
 */
package com.mivorio.dev232445.app387456;

import android.view.View;

final class Podcast9260EpisodeActionClickListener implements View.OnClickListener {
   final Podcast9260_Episode episode;

   private Podcast9260EpisodeActionClickListener(Podcast9260_Episode cast) {
      episode = cast;
   }

   Podcast9260EpisodeActionClickListener(Podcast9260_Episode cast, byte unused) {
      this(cast);
   }

   public final void onClick(View view) {
      episode.startPlayback(episode.playMode);
   }
}
