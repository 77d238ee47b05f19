package com.mivorio.dev232445.app387456;

import android.view.View;

/**
 * Blink step of the episode screen: each run shows or hides the current-time view by cacheFlag,
 * then flips the flag.
 */
final class Podcast9265_Episode$ProgressCallback implements Runnable {
	final Podcast9265_Episode episode;

	Podcast9265_Episode$ProgressCallback(Podcast9265_Episode episode) {
		this.episode = episode;
	}

	public void run() {
		if (episode.currentTimeText != null) {
			episode.currentTimeText.setVisibility(episode.cacheFlag ? View.VISIBLE : View.INVISIBLE);
			episode.cacheFlag = !episode.cacheFlag;
		}
	}
}
