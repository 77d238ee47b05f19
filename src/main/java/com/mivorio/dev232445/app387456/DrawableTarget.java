package com.mivorio.dev232445.app387456;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

/**
 * Sets a loaded drawable on an image view if the view is still tagged with the expected icon id.
 */

public final class DrawableTarget implements DrawableCallback {
	/**
	 * A soft reference lets memory pressure free the view; a load that finishes after that is
	 * dropped.
	 */
	private final SoftReference viewRef;
	private final int iconId;

	/**
	 * Initializes a new instance of the DrawableTarget class.
	 *
	 * @param view the image view to update
	 * @param aIconId the icon id the view's tag has to match
	 */
	public DrawableTarget(ImageView view, int aIconId) {
		viewRef = new SoftReference(view);
		iconId = aIconId;
	}

	public final void onDrawableLoaded(Drawable drawable) {
		final ImageView view = (ImageView) viewRef.get();
		if (view != null) {
			final Object tag = view.getTag();
			// A recycled view carries a different icon id, so a late load cannot overwrite the
			// newer icon.
			if (tag != null &&
					tag instanceof Integer &&
					((Integer) tag).intValue() == iconId) {
				// The tag is cleared so a repeated delivery for the same id is ignored.
				view.setTag(null);
				view.setImageDrawable(drawable);
			}
		}
	}
}
