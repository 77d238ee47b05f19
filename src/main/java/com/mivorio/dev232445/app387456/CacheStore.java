/*
 * Declares per-id storage of cache entries: status, play position, file path, cached flag, URI and
 * title. It also provides a cache directory and a way to add listeners for state changes.
 */
package com.mivorio.dev232445.app387456;

/**
 * Interface class for cache information storage
 */
public interface CacheStore {
    CacheItem getCacheItem(String id);

    String getCacheDirectory();

    void addListener(CacheListener listener);

    void setPosition(String id, int position);

    void setPositionAndStatus(String id, int position, CacheStatus status);

    void setStatus(String id, CacheStatus status);

    void setFilePath(String id, String filePath);

    void setCached(String id, boolean isFileCached);

    boolean isCached(String id);

    boolean contains(String id);

    boolean isReady(String id);

    int getPosition(String id);

    CacheStatus getStatus(String id);

    String getFilePath(String id);

    String getUri(String id);

    String getTitle(String id);
}
