/*
 * Behaves like EmptyAdProvider: createView returns null, isReady and isAttached return false, both
 * show methods decline by returning false, and width and height are zero, so it can fill an
 * AdProvider slot without displaying anything.
 */
package com.mivorio.dev232445.app387456;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Empty provider that never shows an ad.
 */
public final class NullAdProvider
	extends AdProvider
{
	@Override
	public final View createView(final LayoutInflater layoutInflater) {
		return null;
	}

	@Override
	protected final boolean isReady() {
		return false;
	}

	@Override
	public final boolean showAd(final Activity activity) {
		return false;
	}

	@Override
	public final boolean showAdIn(final Activity activity, final ViewGroup parent, final SlideDirection slide) {
		return false;
	}

	@Override
	protected final boolean isAttached(final View adView) {
		return false;
	}

	@Override
	protected final int getWidth() {
		return 0;
	}

	@Override
	protected final int getHeight() {
		return 0;
	}

}
