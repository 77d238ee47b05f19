/*
 * Ad provider that shows nothing. Both show methods and isReady report false, width and height are
 * 0, createView gives null, and isAttached reports false. Lifecycle calls are not overridden here,
 * so they fall to AdProvider. AdFallbackManager forwards start, resume and pause to it when its
 * slot is set.
 */
package com.mivorio.dev232445.app387456;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpAdBanner extends AdProvider {
	@Override // com.mivorio.dev232445.app387456.AdProvider
	public final boolean showAd(Activity activity) {
		// Do nothing
		return false;
	}

	@Override // com.mivorio.dev232445.app387456.AdProvider
	public final boolean showAdIn(Activity activity, ViewGroup viewGroup, SlideDirection direction) {
		// Do nothing
		return false;
	}

	@Override // com.mivorio.dev232445.app387456.AdProvider
	protected final boolean isReady() {
		// Do nothing
		return false;
	}

	@Override // com.mivorio.dev232445.app387456.AdProvider
	protected final int getWidth() {
		// Do nothing
		return 0;
	}

	@Override // com.mivorio.dev232445.app387456.AdProvider
	protected final int getHeight() {
		// Do nothing
		return 0;
	}

	@Override // com.mivorio.dev232445.app387456.AdProvider
	public final View createView(LayoutInflater inflater) {
		// Do nothing
		return null;
	}

	@Override // com.mivorio.dev232445.app387456.AdProvider
	protected final boolean isAttached(View view) {
		// Do nothing
		return false;
	}
}
