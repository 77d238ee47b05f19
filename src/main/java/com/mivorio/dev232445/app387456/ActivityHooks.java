package com.mivorio.dev232445.app387456;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The screens' lifecycle hooks: each screen calls them from its own lifecycle methods, and they
 * hand the events on to the ad layer (AdManager and AdFallbackManager).
 */
public final class ActivityHooks {
	private ActivityHooks() {
	}

	/**
	 * A list screen was created: prepares the ads and puts the selected ad's view at the end of
	 * the screen's content layout. A null layout gets no ad.
	 */
	public static void onCreate(Activity activity, ViewGroup adContainer) {
		onCreate(activity);
		AdSlot ad = AdManager.selectAd();
		if (ad != null && adContainer != null) {
			// A failing ad view is replaced by the next network's through the fallback manager.
			ad.callback = new AdFallbackManager();
			View adView = ad.createView(LayoutInflater.from(activity));
			if (adView != null) {
				adContainer.addView(adView);
			}
		}
	}

	/**
	 * A screen without an ad container was created.
	 */
	public static void onCreate(Activity activity) {
		AdManager.prepareAds();
	}

	public static void onStart(Activity activity) {
		AdFallbackManager.onActivityStart(activity);
	}

	public static void onResume(Activity activity) {
		AdFallbackManager.onActivityResume(activity);
	}

	/**
	 * The session's part of a pause, called just before {@link #onPause(Activity)}.
	 */
	public static void pauseSession() {
		AdManager.resetAds();
	}

	public static void onPause(Activity activity) {
		AdFallbackManager.onActivityPause(activity);
	}

	/**
	 * A list screen restarts: the search for a fallback network starts again from the first.
	 */
	public static void restartSession() {
		AdFallbackManager.resetFallbackIndex();
	}

	public static void stopSession() {
		AdFallbackManager.onActivityStop();
	}

	public static void onDestroy(Activity activity) {
		AdManager.destroyAds();
	}

	/**
	 * The screen is being left by the back key; the caller still goes back itself.
	 */
	public static void onBackPressed(Activity activity) {
		AdManager.destroyInterstitial();
	}
}
