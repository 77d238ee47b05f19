/*
 * Drains the cache's request queue under its own lock. Each request is served either from the icon
 * store or by loading the drawable from the typed icon array. Stored drawables are posted back
 * through IconPostRunnable. Newly loaded ones are first put in the store, then posted through
 * IconDelivery. Both kinds are posted on the cache's handler.
 */
package com.mivorio.dev232445.app387456;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class IconLoader implements Runnable {
	final IconCache cache;

	private IconLoader(IconCache cache2) {
		this.cache = cache2;
	}

	IconLoader(IconCache cache2, byte b) {
		this(cache2);
	}

	public final void run() {
		boolean valid = false;
		// Locking on this loader matches the lock IconCache takes when it adds requests, so the
		// queue is never changed while it is being drained.
		synchronized (this) {
			while (this.cache.requests.size() > 0) {
				IconRequest request = (IconRequest) this.cache.requests.remove(0);
				if (request != null) {
					// A request goes to the array when the store lacks the id or yields no
					// drawable for it.
					if (!this.cache.store.containsDrawable(request.iconId) || this.cache.store.getDrawable(request.iconId) == null) {
						Context context = null;
						if (this.cache.contextRef != null) {
							context = (Context) this.cache.contextRef.get();
						}
						TypedArray typedArray = null;
						if (this.cache.arrayRef != null) {
							typedArray = (TypedArray) this.cache.arrayRef.get();
						}
						// If the weakly held array has been collected, it is obtained again from
						// the context's resources before use.
						if (typedArray == null && context != null) {
							this.cache.reloadIcons(context.getResources());
							if (this.cache.arrayRef != null) {
								valid = true;
							} else {
								valid = false;
							}
							if (valid) {
								typedArray = (TypedArray) this.cache.arrayRef.get();
							} else {
								typedArray = null;
							}
						}
						if (context != null) {
							if (typedArray != null) {
								if (request == null) {
									valid = false;
								} else {
									// Ids outside 0 to 16777214, or not below the array length,
									// are dropped without any callback.
									if (request.iconId >= 0 && request.iconId < 16777215) {
										valid = true;
									} else {
										valid = false;
									}
								}
								if (valid && request.iconId < typedArray.length()) {
									// A missing resource is swallowed, so that request gets no
									// callback.
									try {
										Drawable drawable = typedArray.getDrawable(request.iconId);
										if (drawable != null) {
											this.cache.store.putDrawable(request.iconId, drawable);
											this.cache.handler.post(new IconDelivery(this, request, drawable));
										}
									} catch (Resources.NotFoundException e) {
									}
								}
							}
						}
					} else {
						this.cache.handler.post(new IconPostRunnable(this, request));
					}
				}
			}
		}
	}
}
