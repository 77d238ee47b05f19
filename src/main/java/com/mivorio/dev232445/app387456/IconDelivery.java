/*
 * Runs on the cache handler's thread to hand a newly loaded drawable to the request's callback.
 * Requests without a callback are skipped.
 */
package com.mivorio.dev232445.app387456;

import android.graphics.drawable.Drawable;

/**
 * The runnable to pass the drawable on to the caller
 */
final class IconDelivery implements Runnable {
	final IconLoader loader;
	final IconRequest request;
	final Drawable drawable;

	IconDelivery(IconLoader iconLoader, IconRequest iconRequest, Drawable updatedDrawable) {
		loader = iconLoader;
		request = iconRequest;
		drawable = updatedDrawable;
	}

	public final void run() {
		if (request.callback != null) {
			request.callback.onDrawableLoaded(drawable);
		}
	}
}
