/*
 * Runnable that blinks the podcast screen's current-time view: each run makes it visible if
 * busyFlag is true, otherwise invisible, then flips busyFlag; without the view, nothing changes.
 */
package com.mivorio.dev232445.app387456;

final class PodcastIndicatorBlinkRunnable implements Runnable {

    final Podcast9267 podcast;

    PodcastIndicatorBlinkRunnable(Podcast9267 podcast) {
        this.podcast = podcast;
    }

    public void run() {
        if (podcast.timeCurrentView != null) {
            if (podcast.busyFlag == true) {
                podcast.timeCurrentView.setVisibility(android.view.View.VISIBLE);
            } else {
                podcast.timeCurrentView.setVisibility(android.view.View.INVISIBLE);
            }
            podcast.busyFlag = !podcast.busyFlag;
        }
    }
}
