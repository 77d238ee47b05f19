/*
 * On click, starts playback of the episode's track in the episode's current playbackMode.
 */
package com.mivorio.dev232445.app387456;

import android.view.View;

final class EpisodeActionClickListener2 implements View.OnClickListener {
    Podcast9272_Episode episode;

    private EpisodeActionClickListener2(Podcast9272_Episode episode) {
        this.episode = episode;
    }

    /**
     * The byte argument is ignored; this constructor only delegates to the private one.
     */
    EpisodeActionClickListener2(Podcast9272_Episode episode, byte unused) {
        this(episode);
    }


    @Override
    public final void onClick(View view) {
        this.episode.playTrack(this.episode.playbackMode);
    }
}
