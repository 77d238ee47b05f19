/*
 * Click handler that forwards a view click to the episode screen's static action handler.
 */
package com.mivorio.dev232445.app387456;

import android.view.View;

final class ButtonClickListener implements View.OnClickListener {
    final Podcast9262_Episode episode;

    private ButtonClickListener(Podcast9262_Episode podcast9262__Episode) {
        this.episode = podcast9262__Episode;
    }

    /**
     * The byte argument is ignored and only provides a non-private constructor next to the private
     * one.
     */
    ButtonClickListener(Podcast9262_Episode podcast9262__Episode, byte b) {
        this(podcast9262__Episode);
    }

    public final void onClick(View view) {
        // pendingAction is read when the click happens, so the latest value set on the episode is
        // used.
        Podcast9262_Episode.handleAction(this.episode, this.episode.pendingAction);
    }
}
