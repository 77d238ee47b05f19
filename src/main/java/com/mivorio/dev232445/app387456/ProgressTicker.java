package com.mivorio.dev232445.app387456;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a screen's blink runnable on the main thread once a second, so the elapsed-time label
 * blinks while playback is paused.
 */
final class ProgressTicker {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable timer;
	private final Runnable tick = new Runnable() {
		public void run() {
			try {
				ProgressTicker.this.timer.run();
				ProgressTicker.this.handler.postDelayed(this, 1000);
			} catch (RuntimeException e) {
				// A failing tick ends the blinking.
			}
		}
	};

	ProgressTicker(Runnable timer) {
		this.timer = timer;
	}

	/**
	 * The first tick comes after 25 ms, then one every 1000 ms; a running ticker starts over.
	 */
	void startBlinking() {
		this.handler.removeCallbacks(this.tick);
		this.handler.postDelayed(this.tick, 25);
	}

	/**
	 * No tick runs after this, so a label the caller shows next stays shown.
	 */
	void stopBlinking() {
		this.handler.removeCallbacks(this.tick);
	}
}
