/*
 * Defers a play call: when run, it asks the audio service to play the item with the stored key.
 */
package com.mivorio.dev232445.app387456;

/**
 * Helper class to play audio item
 */
final class PlayRunnable implements Runnable {
    final AudioService service;
    final String key;

    PlayRunnable(AudioService audioService, String mKey) {
        this.service = audioService;
        this.key = mKey;
    }

    public final void run() {
        this.service.play(this.key);
    }
}
