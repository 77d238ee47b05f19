/*
 * Keeps one static slot per fallback ad provider and relays activity start, resume and pause to
 * each slot that has been filled. As a ViewCallback, it answers a new root view in four steps: it
 * asks getNextFallbackNetwork for the next provider, registers itself as that provider's callback,
 * swaps in a view sized to the provider's width, and passes any resulting view to the provider. A
 * state change rewinds the fallback index to 0, so the next search starts again from index 1. All
 * slots and the index are static, so every instance and the static lifecycle methods share them.
 */
package com.mivorio.dev232445.app387456;

import android.app.Activity;
import android.view.View;

/**
 * Tries the fallback ad networks in turn and forwards activity lifecycle events to them.
 */
public final class AdFallbackManager implements ViewCallback {
	/**
	 * Each slot stays null until a provider is created for it. The lifecycle relays below skip
	 * null slots, so only created providers receive events.
	 */
	private static Modifier modifierAd;
	private static madnet madnetAd;
	private static Appodeal appodealAd;
	private static AdXL adXlAd;
	private static AppBrain appBrainAd;
	private static leadbolt leadboltAd;
	private static Madvertise madvertiseAd;
	private static smaato smaatoAd;
	private static inmobi inmobiAd;
	private static NoOpAdBanner noOpAdBanner;
	private static millennial millennialAd;
	private static NullAdProvider nullAdProvider;
	private static BlankAd blankAd;
	/**
	 * Index of the last fallback position tried. Because it is static, all instances share it.
	 * getNextFallbackNetwork advances it and onStateChanged sets it back to 0.
	 */
	private static int currentFallbackIndex;

	/**
	 * Calls onStart on every created provider in field order, from modifierAd to blankAd. A
	 * provider created after this call does not get a late start.
	 */
	static void onActivityStart(Activity activity) {
		if (modifierAd != null) {
			modifierAd.onStart(activity);
		}
		if (madnetAd != null) {
			madnetAd.onStart(activity);
		}
		if (appodealAd != null) {
			appodealAd.onStart(activity);
		}
		if (adXlAd != null) {
			adXlAd.onStart(activity);
		}
		if (appBrainAd != null) {
			appBrainAd.onStart(activity);
		}
		if (leadboltAd != null) {
			leadboltAd.onStart(activity);
		}
		if (madvertiseAd != null) {
			madvertiseAd.onStart(activity);
		}
		if (smaatoAd != null) {
			smaatoAd.onStart(activity);
		}
		if (inmobiAd != null) {
			inmobiAd.onStart(activity);
		}
		if (noOpAdBanner != null) {
			noOpAdBanner.onStart(activity);
		}
		if (millennialAd != null) {
			millennialAd.onStart(activity);
		}
		if (nullAdProvider != null) {
			nullAdProvider.onStart(activity);
		}
		if (blankAd != null) {
			blankAd.onStart(activity);
		}
	}

	static void resetFallbackIndex() {
		if (modifierAd != null) {
			Modifier modifier = modifierAd;
		}
		if (madnetAd != null) {
			madnet madnet = madnetAd;
		}
		if (appodealAd != null) {
			Appodeal appodeal = appodealAd;
		}
		if (adXlAd != null) {
			AdXL adXl = adXlAd;
		}
		if (appBrainAd != null) {
			AppBrain appBrain = appBrainAd;
		}
		if (leadboltAd != null) {
			leadbolt leadbolt = leadboltAd;
		}
		if (madvertiseAd != null) {
			Madvertise madvertise = madvertiseAd;
		}
		if (smaatoAd != null) {
			smaato smaato = smaatoAd;
		}
		if (inmobiAd != null) {
			inmobi inmobi = inmobiAd;
		}
		if (noOpAdBanner != null) {
			NoOpAdBanner banner = noOpAdBanner;
		}
		if (millennialAd != null) {
			millennial millennial = millennialAd;
		}
		if (nullAdProvider != null) {
			NullAdProvider provider = nullAdProvider;
		}
		if (blankAd != null) {
			BlankAd blank = blankAd;
		}
	}

	/**
	 * Resume is relayed in the same fixed order and with the same null checks as onActivityStart.
	 */
	static void onActivityResume(Activity activity) {
		if (modifierAd != null) {
			modifierAd.onResume(activity);
		}
		if (madnetAd != null) {
			madnetAd.onResume(activity);
		}
		if (appodealAd != null) {
			appodealAd.onResume(activity);
		}
		if (adXlAd != null) {
			adXlAd.onResume(activity);
		}
		if (appBrainAd != null) {
			appBrainAd.onResume(activity);
		}
		if (leadboltAd != null) {
			leadboltAd.onResume(activity);
		}
		if (madvertiseAd != null) {
			madvertiseAd.onResume(activity);
		}
		if (smaatoAd != null) {
			smaatoAd.onResume(activity);
		}
		if (inmobiAd != null) {
			inmobiAd.onResume(activity);
		}
		if (noOpAdBanner != null) {
			noOpAdBanner.onResume(activity);
		}
		if (millennialAd != null) {
			millennialAd.onResume(activity);
		}
		if (nullAdProvider != null) {
			nullAdProvider.onResume(activity);
		}
		if (blankAd != null) {
			blankAd.onResume(activity);
		}
	}

	static void onActivityStop() {
	}

	/**
	 * Pause is relayed in the same order and with the same null checks as start and resume.
	 */
	static void onActivityPause(Activity activity) {
		if (modifierAd != null) {
			modifierAd.onPause(activity);
		}
		if (madnetAd != null) {
			madnetAd.onPause(activity);
		}
		if (appodealAd != null) {
			appodealAd.onPause(activity);
		}
		if (adXlAd != null) {
			adXlAd.onPause(activity);
		}
		if (appBrainAd != null) {
			appBrainAd.onPause(activity);
		}
		if (leadboltAd != null) {
			leadboltAd.onPause(activity);
		}
		if (madvertiseAd != null) {
			madvertiseAd.onPause(activity);
		}
		if (smaatoAd != null) {
			smaatoAd.onPause(activity);
		}
		if (inmobiAd != null) {
			inmobiAd.onPause(activity);
		}
		if (noOpAdBanner != null) {
			noOpAdBanner.onPause(activity);
		}
		if (millennialAd != null) {
			millennialAd.onPause(activity);
		}
		if (nullAdProvider != null) {
			nullAdProvider.onPause(activity);
		}
		if (blankAd != null) {
			blankAd.onPause(activity);
		}
	}

	@Override // com.mivorio.dev232445.app387456.ViewCallback
	public final void onViewChanged(View rootView) {
		// A null root view is ignored entirely, and in that case the fallback index is not
		// advanced either.
		if (rootView != null) {
			// Identify the next ad network to try (or null if run out of networks)
			AdProvider nextFallbackNetwork = getNextFallbackNetwork();
			if (nextFallbackNetwork != null) {
				// The chosen provider gets this manager as its callback and is flagged as a
				// fallback before any view is swapped in.
				nextFallbackNetwork.callback = this;
				nextFallbackNetwork.isFallback = true;
			}
			if (nextFallbackNetwork != null) {
				// The root view is replaced using the provider's width. The provider's isAttached
				// is called only when replaceView returns a view.
				View existingView = ViewReplacer.replaceView(rootView, nextFallbackNetwork.getWidth());
				if (existingView != null) {
					nextFallbackNetwork.isAttached(existingView);
				}
			}
		}
	}

	@Override // com.mivorio.dev232445.app387456.ViewCallback
	public final void onStateChanged() {
		String.format("resetting mCurrentFallbackIndex from %d to 0", Integer.valueOf(currentFallbackIndex));
		// After this reset, the next search begins at index 1, because getNextFallbackNetwork adds
		// one before looking.
		currentFallbackIndex = 0;
	}

	private AdProvider getNextFallbackNetwork() {
		// Try each fallback in turn, starting after the current index
		String.format("getNextFallbackNetwork starting from: %d", Integer.valueOf(currentFallbackIndex + 1));
		AdProvider adProvider = null;
		// The index is stored before the loop, so each call moves it forward by one even when
		// nothing is found. For example, from 3 the search starts at 4 and the index stays 4
		// afterwards.
		int i = currentFallbackIndex + 1;
		currentFallbackIndex = i;
		// Indices are tried up to MAX_FALLBACK_INDEX inclusive. The loop ends early at the first
		// chosen provider, and null is returned if no provider is chosen.
		for (; i <= MAX_FALLBACK_INDEX; i++) {
			switch (i) {
				case -1:
					if (DEBUG_LOGGING_ON) {
						if (leadboltAd == null) {
							// The provider is created on its first selection and kept in its
							// static slot, so later selections and lifecycle relays reuse the same
							// instance.
							leadboltAd = new leadbolt();
						}
						adProvider = leadboltAd;
						String.format("chose LeadBolt, index: %d", Integer.valueOf(i));
					}
					break;
			}
			// Stop at the first network that was chosen
			if (adProvider != null) {
				break;
			}
		}
		return adProvider;
	}

	private static final boolean DEBUG_LOGGING_ON = false;
	private static final boolean IS_TEST = false;
	private static int adMobIndex = -1;
	private static int baneIndex = -1;
	private static int adFuelIndex = -1;
	private static int webAdIndex = -1;
	private static int heyzapBannerIndex = -1;
	private static int leadBoltIndex = 0;
	private static int testAdIndex = -1;
	private static int smaatoIndex = -1;
	private static int epomIndex = -1;
	private static int adBuddizIndex = -1;
	private static int youAppiIndex = -1;
	private static int appLovinIndex = -1;
	private static int inMobiIndex = -1;
	private static int moPubIndex = -1;
	private static int heyzapIndex = -1;
	private static int revmobIndex = -1;
	private static int startAppIndex = -1;
	private static int madvertiseIndex = -1;
	private static int appodealIndex = -1;
	private static int appBrainIndex = -1;
	private static int tapjoyIndex = -1;
	private static int unityAdsIndex = -1;
	private static int adColonyIndex = -1;
	private static int adXlIndex = -1;
	private static int tapicIndex = -1;
	private static int inneractiveIndex = -1;
	private static boolean initialized = false;
	/**
	 * With DEBUG_LOGGING_ON false this is Math.max(0, 7), which is 7.
	 */
	private static final int MAX_FALLBACK_INDEX = Math.max(DEBUG_LOGGING_ON ? 1 : 0, 7);
}
