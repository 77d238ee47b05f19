/*
 * Click handler for the episode screen that calls pausePlayback on the screen it was built with;
 * the extra byte constructor argument is ignored.
 */
package com.mivorio.dev232445.app387456;

import android.view.View;

final class EpisodePlayClickListener implements View.OnClickListener {

    final Podcast9266_Episode episode;

    private EpisodePlayClickListener(Podcast9266_Episode episode) {
        super();
        this.episode = episode;
    }

    EpisodePlayClickListener(Podcast9266_Episode episode, byte b) {
        this(episode);
    }

    @Override
    public final void onClick(View view) {
        episode.pausePlayback();
    }
}
