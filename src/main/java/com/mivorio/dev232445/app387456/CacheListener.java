package com.mivorio.dev232445.app387456;

/**
 * Interface class to send item change events
 */
public interface CacheListener {
    /**
     * Gives the id of the changed item together with its new status.
     */
    public void onCacheStateChanged(String id, CacheStatus status);
}
