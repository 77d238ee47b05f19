/*
 * Picks which ad to show and tears ad objects down, all through static state shared across calls.
 * selectAd draws a number from 0 to 99 and compares it with an upper cut-off. The only provider it
 * checks is AdMob, whose percentage is forced to 100, so every draw falls below the cut-off and
 * the lazily built AdMob ad is returned, marked as selected. The destroy methods each null-check a
 * held ad and call its destroy, catching any exception so the steps after it still run.
 */
package com.mivorio.dev232445.app387456;

import java.util.Random;

public final class AdManager
{
	// =======================================================================
	// Fields
	// =======================================================================

	/**
	 * The percentage of ads of each type to select, and the matching cut-offs.
	 */
	private static int tapgagePercentage = -1;
	private static int mobPartnerPercentage = -1;
	private static int appBrainPercentage = -1;
	private static int adMobPercentage = -1;
	private static int amazonPercentage = -1;
	private static int samsungAdHubPercentage = -1;
	private static int appLovinPercentage = -1;
	private static int startAppPercentage = -1;
	private static int airpushPercentage = -1;
	private static int millennialMediaPercentage = -1;
	private static int mobileCorePercentage = -1;

	/**
	 * Each cut-off is an exclusive upper bound for the random draw in selectAd; only adMobCutOff
	 * is assigned in this class, to 0 plus the AdMob percentage, which gives 100.
	 */
	private static int tapgageCutOff = -1;
	private static int mobPartnerCutOff = -1;
	private static int appBrainCutOff = -1;
	private static int adMobCutOff = -1;
	private static int amazonOff = -1;
	private static int samsungAdHubOff = -1;
	private static int appLovinHubOff = -1;
	private static int startAppCutOff = -1;
	private static int airpushCutOff = -1;
	private static int millennialMediaCutOff = -1;
	private static int mobileCoreCutOff = -1;
	/**
	 * Guards the cut-off computation in selectAd; nothing in this class sets it to true, so that
	 * block runs on every call.
	 */
	private static boolean initialized = false;

	/**
	 * Built on the first selection and reused afterwards, so repeated selectAd calls return the
	 * same instance.
	 */
	private static AdMobAd adMobAd;
	private static AppBrainInterstitial appBrainAd;
	private static BannerAdProvider bannerAd;
	private static InterstitialAdProvider interstitialAd;


	/**
	 * Returns the chosen slot with its selected flag set to true, or null if the draw did not fall
	 * below any cut-off.
	 */
	public static AdSlot selectAd() {
	  AdSlot result = null;
      final Random rand = new Random();
      // nextInt(100) yields 0 to 99 inclusive, so a cut-off of 100 covers every value; for
      // example, a draw of 37 is below 100 and picks AdMob.
      final int nRandomValue = rand.nextInt(100);


      // Pins the AdMob share to 100 whatever it held before, so the cut-off computed below spans
      // the whole range of the draw.
      if (AdManager.adMobPercentage + 0 != 100) {
        AdManager.adMobPercentage = 100;
      }

      if (!initialized) {
        adMobCutOff = (0+AdManager.adMobPercentage);

        String initlog = "initAdPercentages mTapgagePercentage: " + AdManager.tapgagePercentage;
        initlog = "initAdPercentages mMobPartnerPercentage: " + AdManager.mobPartnerPercentage;
        initlog = "initAdPercentages mAppBrainPercentage: " + AdManager.appBrainPercentage;
        initlog = "initAdPercentages mAdMobPercentage: " + AdManager.adMobPercentage;
        initlog = "initAdPercentages mAmazonPercentage: " + AdManager.amazonPercentage;
        initlog = "initAdPercentages mSamsungAdHubPercentage: " + AdManager.samsungAdHubPercentage;
        initlog = "initAdPercentages mAppLovinPercentage: " + AdManager.appLovinPercentage;
        initlog = "initAdPercentages mStartAppPercentage: " + AdManager.startAppPercentage;
        initlog = "initAdPercentages mAirpushPercentage: " + AdManager.airpushPercentage;
        initlog = "initAdPercentages mMillennialMediaPercentage: " + AdManager.millennialMediaPercentage;
        initlog = "initAdPercentages mMobileCorePercentage: " + AdManager.mobileCorePercentage;

        initlog = "initAdPercentages mTapgageCutOff: " + AdManager.tapgageCutOff;
        initlog = "initAdPercentages mMobPartnerCutOff: " + AdManager.mobPartnerCutOff;
        initlog = "initAdPercentages mAppBrainCutOff: " + AdManager.appBrainCutOff;
        initlog = "initAdPercentages mAdMobCutOff: " + AdManager.adMobCutOff;
        initlog = "initAdPercentages mAmazonOff: " + AdManager.amazonOff;
        initlog = "initAdPercentages mSamsungAdHubOff: " + AdManager.samsungAdHubOff;
        initlog = "initAdPercentages mAppLovinHubOff: " + AdManager.appLovinHubOff;
        initlog = "initAdPercentages mStartAppCutOff: " + AdManager.startAppCutOff;
        initlog = "initAdPercentages mAirpushCutOff: " + AdManager.airpushCutOff;
        initlog = "initAdPercentages mMillennialMediaCutOff: " + AdManager.millennialMediaCutOff;
        initlog = "initAdPercentages mMobileCoreCutOff: " + AdManager.mobileCoreCutOff;
      }

      String se = "nRandomValue - " + nRandomValue;
      se = "mSamsungAdHubCutOff - " + AdManager.samsungAdHubOff;

      // The comparison is strictly less-than, so a cut-off of 100 matches every draw from 0 to 99,
      // while a cut-off of -1 would match none and leave result null.
      if (nRandomValue < AdManager.adMobCutOff) {
        if (adMobAd == null)
          adMobAd = new AdMobAd("ca-app-pub-XXXXXXXXXXXXXXXX/NNNNNNNNNN");
        result = adMobAd;
      }

      // Flags the slot as chosen before handing it back; this is skipped when nothing was picked.
      if (result != null) {
        result.selected = true;
      }
      
      return result;
	}

	static void prepareAds() {
	}

	/**
	 * Destroys the banner and then the AppBrain ad; a failure in the banner's destroy is caught,
	 * so the AppBrain ad is still destroyed.
	 */
	static void destroyAds() {
		if (AdManager.bannerAd != null) {
			try {
				AdManager.bannerAd.destroy();
			} catch (final Exception e) {
				// ignore failures while destroying
			}
		}
		destroyAppBrain();
	}

	static void destroyInterstitial() {
      if (AdManager.interstitialAd != null) {
        try {
          AdManager.interstitialAd.destroy();
        } catch (final Exception e) {
          // ignore failures while destroying
        }
      }
    }

	static void resetAds() {
	}

	static void destroyAppBrain() {
		if (AdManager.appBrainAd != null) {
			try {
				AdManager.appBrainAd.destroy();
			} catch (final Exception e) {
				// ignore failures while destroying
			}
		}
	}

	/**
	 * Unlike destroyAds, this covers the banner and the interstitial but not the AppBrain ad; each
	 * destroy is caught separately, so one failure does not skip the other.
	 */
	static void destroyAllAds(){
		if (AdManager.bannerAd != null) {
		      try {
		        AdManager.bannerAd.destroy();
		      } catch (final Exception e) {
		        // ignore failures while destroying
		      }
		    }
	      if (AdManager.interstitialAd != null) {
	        try {
	          AdManager.interstitialAd.destroy();
	        } catch (final Exception e) {
	          // ignore failures while destroying
	        }
	      }
		
	}
}
