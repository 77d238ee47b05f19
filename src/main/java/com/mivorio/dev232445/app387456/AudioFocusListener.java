package com.mivorio.dev232445.app387456;

/**
 * Interface class to report audio focus changes
 */
public interface AudioFocusListener {
    void onFocusGained();
    /**
     * canDuck is true when playback may continue at a lower volume instead of pausing.
     */
    void onFocusLost(boolean canDuck);
}
