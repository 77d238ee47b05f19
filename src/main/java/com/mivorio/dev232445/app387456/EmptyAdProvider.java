/*
 * An ad provider that offers nothing: it builds no view, reports itself never ready or attached,
 * declines every show request by returning false, and gives a size of zero by zero.
 */
package com.mivorio.dev232445.app387456;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class EmptyAdProvider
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
