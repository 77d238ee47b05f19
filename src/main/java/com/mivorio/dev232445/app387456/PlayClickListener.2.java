/*
 * Click handler that toggles playback on the episode screen.
 */
package com.mivorio.dev232445.app387456;

import android.view.View;

final class PlayClickListener implements View.OnClickListener {
    final Podcast9262_Episode episode;

    private PlayClickListener(Podcast9262_Episode podcast9262__Episode) {
        this.episode = podcast9262__Episode;
    }

    /**
     * The byte argument is ignored; this is the constructor that other classes in the package can
     * call.
     */
    PlayClickListener(Podcast9262_Episode podcast9262__Episode, byte b) {
        this(podcast9262__Episode);
    }

    public final void onClick(View view) {
        this.episode.togglePlayback();
    }
}
