package com.mivorio.dev232445.app387456;

/**
 * Helper class to stop playback of an audio item
 */
final class StopRunnable implements Runnable {
    final AudioService service;
    final String key;

    StopRunnable(AudioService audioService, String mKey) {
        this.service = audioService;
        this.key = mKey;
    }

    public final void run() {
        // Wraps the call so stopping this key can be posted or delayed.
        this.service.stop(this.key);
    }
}
