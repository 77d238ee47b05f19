/*
 * Finishes a cache file deletion for one key. On success it clears the cached flag, sets the
 * status to READY and broadcasts the deletion with the path. On failure it broadcasts an error
 * message that includes the path.
 */
package com.mivorio.dev232445.app387456;

/**
 * Helper class to report file delete operations
 */
final class DeleteCallback implements FileDeleteCallback {
    final AudioCacheService service;
    final String key;
    final String path;

    DeleteCallback(AudioCacheService cacheService, String str, String str2) {
        this.service = cacheService;
        this.key = str;
        this.path = str2;
    }

    @Override
    public final void onDeleteFinished(boolean wasSuccessful) {
        if (wasSuccessful) {
            service.store.setCached(key, false);
            service.store.setStatus(key, CacheStatus.READY);
            service.broadcastDeleted(key, path);
            return;
        }
        service.broadcastErrorWithMessage(key, service.getString(R.string.unable_to_delete_file, path));
    }
}
