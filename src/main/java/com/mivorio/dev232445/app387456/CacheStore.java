package com.mivorio.dev232445.app387456;

/**
 * Interface class for cache information storage
 */
public interface CacheStore {
    /**
     * Items are addressed by string id throughout.
     */
    CacheItem getCacheItem(String id);

    String getCacheDirectory();

    void addListener(CacheListener listener);

    void setCount(String id, int count);

    void setCountAndState(String id, int count, CacheStatus status);

    void setState(String id, CacheStatus status);

    void setFilePath(String id, String filePath);

    void setCached(String id, boolean isFileCached);

    boolean isCached(String id);

    boolean isReady(String id);

    int getCount(String id);

    CacheStatus getItemState(String id);

    String getFilePath(String id);

    String getUri(String id);

    String getTitle(String id);
}
