package com.mivorio.dev232445.app387456;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One ad network. A network overrides what it can do; what it leaves alone shows no ad: no view,
 * never ready, nothing shown.
 */
public abstract class AdProvider {
	/**
	 * Told when this network's view fails (try the next network) or loads (start again from the
	 * first fallback).
	 */
	ViewCallback callback;

	/**
	 * True when this network was chosen in place of a failed one rather than as the primary ad.
	 */
	boolean isFallback;

	/**
	 * Returns the banner view to put into the screen's ad container, or null for none.
	 */
	public View createView(LayoutInflater inflater) {
		return null;
	}

	/**
	 * Whether an ad is loaded and can be shown.
	 */
	protected boolean isReady() {
		return false;
	}

	/**
	 * Shows a full-screen ad over the activity; false when none was shown.
	 */
	public boolean showAd(Activity activity) {
		return false;
	}

	/**
	 * Shows an ad inside the parent, sliding it in from the given side; false when none was shown.
	 */
	public boolean showAdIn(Activity activity, ViewGroup parent, SlideDirection slide) {
		return false;
	}

	/**
	 * Starts loading into the view inflated from {@link #getWidth()} in place of a failed ad;
	 * the result says whether it did.
	 */
	protected boolean isAttached(View adView) {
		return false;
	}

	/**
	 * Despite its name, the layout resource of this network's ad container: a fallback's layout
	 * is inflated in place of the failed view. 0 for none.
	 */
	protected int getWidth() {
		return 0;
	}

	protected int getHeight() {
		return 0;
	}

	public void onStart(Activity activity) {
	}

	public void onResume(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	public void destroy() {
	}
}
