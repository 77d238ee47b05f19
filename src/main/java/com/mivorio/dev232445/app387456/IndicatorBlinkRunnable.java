package com.mivorio.dev232445.app387456;

import android.view.View;

final class IndicatorBlinkRunnable implements Runnable {
    
    final Podcast9266_Episode episode;
    
    IndicatorBlinkRunnable(Podcast9266_Episode episode) {
        super();
        this.episode = episode;
    }
    
    /**
     * Each run shows the view if the flag is true and hides it if false, then flips the flag.
     * Posting the runnable repeatedly makes the indicator blink.
     */
    public final void run() {
        if (episode.indicatorView != null) {
            if (episode.indicatorVisible == true)
                episode.indicatorView.setVisibility(View.VISIBLE);
            else
                episode.indicatorView.setVisibility(View.INVISIBLE);
            episode.indicatorVisible = !episode.indicatorVisible;
        }
    }
}
