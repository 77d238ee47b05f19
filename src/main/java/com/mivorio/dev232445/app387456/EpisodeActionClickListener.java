package com.mivorio.dev232445.app387456;

import android.view.View;

final class EpisodeActionClickListener implements View.OnClickListener {
    final Podcast9266_Episode episode;

    private EpisodeActionClickListener(Podcast9266_Episode episode) {
        super();
        this.episode = episode;
    }

    EpisodeActionClickListener(Podcast9266_Episode episode, byte b) {
        this(episode);
    }

    /**
     * Uses the play mode as it is when the click happens, not when the listener was created.
     */
    public final void onClick(View view) {
        episode.startPlayback(episode.playMode);
    }
}
