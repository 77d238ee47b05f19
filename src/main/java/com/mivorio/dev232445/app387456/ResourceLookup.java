package com.mivorio.dev232445.app387456;

import android.content.Context;

/**
 * Finds the app's drawables by name; the screens keep one instance each.
 */
public final class ResourceLookup {
	/**
	 * Returns the id of the drawable with the given name, or 0 when the app has none.
	 */
	public int getResourceId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
