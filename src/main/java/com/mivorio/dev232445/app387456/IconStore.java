/*
 * Keyed by icon index; IconLoader checks, reads and fills it so that drawables are not loaded
 * twice.
 */
package com.mivorio.dev232445.app387456;

import android.graphics.drawable.Drawable;

/**
 * For caching of icon drawables.
 */
public interface IconStore {
    boolean containsDrawable(int iconId);

    Drawable getDrawable(int iconId);

    void putDrawable(int iconId, Drawable drawable);
}
