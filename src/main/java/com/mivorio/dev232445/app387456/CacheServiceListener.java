package com.mivorio.dev232445.app387456;

/**
 * Helper class to listen for cache state changes.
 */
final class CacheServiceListener implements CacheListener {
    final AudioCacheService service;

    CacheServiceListener(AudioCacheService cacheService) {
        this.service = cacheService;
    }

    @Override
    public final void onCacheStateChanged(String id, CacheStatus status) {
        // The service broadcasts the change first, then passes the event on to the external
        // listener if one is set.
        service.broadcastStatusChange(id, status);
        if (service.listener != null) {
            this.service.listener.onCacheStateChanged(id, status);
        }
    }
}
