/*
 * On click, pauses the episode's playback whatever view was tapped; the byte constructor argument
 * is ignored and only reaches the private constructor.
 */
package com.mivorio.dev232445.app387456;

import android.view.View;

final class EpisodePlayClickListener4 implements View.OnClickListener {
    Podcast9272_Episode episode;

    private EpisodePlayClickListener4(Podcast9272_Episode episode) {
        this.episode = episode;
    }

    EpisodePlayClickListener4(Podcast9272_Episode episode, byte unused) {
        this(episode);
    }


    @Override
    public final void onClick(View view) {
        this.episode.pausePlayback();
    }
}
