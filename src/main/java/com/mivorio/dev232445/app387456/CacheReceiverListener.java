/*
 * Relays each cache state change to the service behind the given receiver. The change is broadcast
 * first, then passed to the service's listener when one is set.
 */
package com.mivorio.dev232445.app387456;

/**
 * Helper class to listen for cache state change events
 */

final class CacheReceiverListener implements CacheListener {
    final AudioCacheService$AudioCacheLoaderReceiver receiver;

    CacheReceiverListener(AudioCacheService$AudioCacheLoaderReceiver receiver2) {
        this.receiver = receiver2;
    }

    @Override
    public final void onCacheStateChanged(String id, CacheStatus status) {
        this.receiver.service.broadcastStatusChange(id, status);
        if (this.receiver.service.listener != null) {
            this.receiver.service.listener.onCacheStateChanged(id, status);
        }
    }
}
