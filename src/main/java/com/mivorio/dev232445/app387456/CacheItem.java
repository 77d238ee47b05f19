package com.mivorio.dev232445.app387456;

/**
 * What the cache store keeps for one URI. The store changes the fields in place.
 */
public final class CacheItem {
	/**
	 * The item of a URI the cache does not know; it must not be changed.
	 */
	private static final CacheItem EMPTY = new CacheItem("");

	final String uri;
	String filePath = "";
	/** The saved playback position in ms; -1 until one is set. */
	int position = -1;
	CacheStatus status = CacheStatus.NONE;
	/** Whether the item's file is in the cache. */
	boolean cached;

	CacheItem(String uri) {
		this.uri = uri;
	}

	public static CacheItem empty() {
		return EMPTY;
	}

	public CacheStatus getStatus() {
		return this.status;
	}

	public boolean isCached() {
		return this.cached;
	}
}
