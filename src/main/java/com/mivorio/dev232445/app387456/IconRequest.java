/*
 * Holds one pending icon lookup: the array index to load and the callback to notify.
 */
package com.mivorio.dev232445.app387456;

final class IconRequest {
	final IconCache cache;
	public int iconId;
	public DrawableCallback callback;

	private IconRequest(IconCache cache2) {
		this.cache = cache2;
	}

	IconRequest(IconCache cache2, byte b) {
		this(cache2);
	}
}
