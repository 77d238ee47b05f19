/*
 * Delivers an icon that is already in the store. On the handler's thread it fetches the drawable
 * again, and calls back only when both the callback and the drawable are non-null.
 */
package com.mivorio.dev232445.app387456;

import android.graphics.drawable.Drawable;

final class IconPostRunnable implements Runnable {
	final IconLoader loader;
	final IconRequest request;

	IconPostRunnable(IconLoader iconLoader, IconRequest iconRequest) {
		this.loader = iconLoader;
		this.request = iconRequest;
	}

	public final void run() {
		if (this.request.callback != null) {
			Drawable drawable = this.loader.cache.store.getDrawable(this.request.iconId);
			if (drawable != null) {
				this.request.callback.onDrawableLoaded(drawable);
			}
		}
	}
}
