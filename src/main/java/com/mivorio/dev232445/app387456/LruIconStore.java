/*
 * Caches icons as bitmaps in a Picasso LruCache keyed by the icon id's decimal string. A cache hit
 * is wrapped in a new BitmapDrawable that uses the resources of a weakly held context.
 */
package com.mivorio.dev232445.app387456;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

/**
 * Least Recently Used Icon Store implementation
 */
public final class LruIconStore implements IconStore {
	private final LruCache mCache;
	private WeakReference contextRef = null;

	/**
	 * Initializes a new instance of the LruIconStore class.
	 *
	 * @param context context used to size the cache and to create drawables
	 */
	public LruIconStore(Context context) {
		mCache = new LruCache(context);
		contextRef = new WeakReference<Context>(context);
	}

	@Override
	public boolean containsDrawable(int iconId) {
		// Containment is a plain cache lookup, so an entry evicted between this call and
		// getDrawable reads as missing there.
		return mCache.get(Integer.toString(iconId)) != null;
	}

	@Override
	public Drawable getDrawable(int iconId) {
		final Bitmap bitmap = mCache.get(Integer.toString(iconId));
		Resources resources = null;
		if (contextRef != null) {
			Context context = (Context) contextRef.get();
			if (context != null) {
				resources = context.getResources();
			}
		}
		// Both a cached bitmap and a live context are needed; otherwise null is returned, which
		// IconLoader treats as a miss.
		if (bitmap != null && resources != null) {
			return new BitmapDrawable(resources, bitmap);
		} else {
			return null;
		}
	}

	@Override
	public void putDrawable(int iconId, Drawable drawable) {
		Bitmap bitmap = null;
		// A BitmapDrawable's own bitmap is stored as is; any other drawable is rendered into a new
		// ARGB_8888 bitmap.
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			int w = drawable.getIntrinsicWidth();
			int h = drawable.getIntrinsicHeight();
			// Drawables without an intrinsic size, such as a plain color, report -1. Clamping to 1
			// keeps createBitmap from rejecting a zero or negative size and gives a 1x1 bitmap.
			if (w <= 0) {
				w = 1;
			}
			if (h <= 0) {
				h = 1;
			}
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		if (bitmap != null) mCache.set(Integer.toString(iconId), bitmap);
	}
}
