/*
 * Runnable that blinks the current-time label: each run shows or hides it according to cacheReady,
 * then flips that flag, so visibility alternates across runs; with no label nothing changes.
 */
package com.mivorio.dev232445.app387456;

import android.view.View;

final class EpisodeTickListener implements Runnable {
    
    final Podcast9266_Episode episode;
    
    EpisodeTickListener(Podcast9266_Episode episode) {
        super();
        this.episode = episode;
    }
    
    public final void run() {
        if (episode.currentTimeText != null) {
            if (episode.cacheReady == true)
                episode.currentTimeText.setVisibility(View.VISIBLE);
            else
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            episode.cacheReady = !episode.cacheReady;
        }
    }
}
