package com.mivorio.dev232445.app387456;

import android.graphics.drawable.Drawable;

/**
 * Callback interface to fetch the requested drawable
 */
public interface DrawableCallback {
	/**
	 * Called on the thread the result is posted to.
	 */
	void onDrawableLoaded(Drawable drawable);
}
