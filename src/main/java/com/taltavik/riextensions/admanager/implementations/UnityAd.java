/*
 * Loads and shows Unity Ads interstitials for the ad manager. cacheAd blocks its caller: it polls
 * every 500 ms until UnityInitHelper reports the SDK ready, starts a load, then polls until a load
 * callback or cancelAd clears isLoading, and returns the opposite of isFailedToLoad. showAd needs
 * a prior cacheAd, because it reuses the adUnitID stored there. Show callbacks go through the
 * private handlers to AdManager, and completion ends in returnFromAd. isAdShown is static, so
 * every instance shares it.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;

import com.taltavik.riextensions.EventLogger;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.LifeCycleEventListener;
import com.taltavik.riextensions.admanager.Ad;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.implementations.utils.UnityInitHelper;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

public class UnityAd extends Ad implements LifeCycleEventListener {


    /**
     * Shared by all instances: _init and showAd clear it, and only onAdShown1 sets it, when a show
     * starts.
     */
    private static boolean isAdShown;
    public String spot;
    /**
     * Volatile because SDK callbacks and cancelAd write these flags from other threads while
     * cacheAd polls them.
     */
    private volatile boolean isLoading = false;
    private volatile boolean isFailedToLoad = false;
    private String adUnitID = null;
    public static void _init() {
        log("unity ad init");
        isAdShown = false;
    }


    /**
     * Returns false without loading when "unity_key" or "unity_" + healthCheckPoint is absent from
     * idsDictionary; for point "menu" the key checked is "unity_menu", yet the load itself uses
     * the adUnitID argument. Otherwise it blocks until the load settles.
     */
    @Override
    public boolean cacheAd(String healthCheckPoint, String adUnitID) {
        isLoading = true;

        this.spot = healthCheckPoint;

        // Sanity checks for API key and SpotID
        if(ExtensionManager.idsDictionary.get("unity_key") == null){
            log("unity_key not found");
            return false;
        }
        if(ExtensionManager.idsDictionary.get("unity_" + healthCheckPoint) == null){
            log("unity spot id not found");
            return false;
        }
        log("Unity about to cache " + healthCheckPoint);

        try {
            UnityInitHelper.init();
        } catch (Exception e) {
            onAdFailedToLoad1();
        }

        // Ends only once the initialization listener in UnityInitHelper sets the flag.
        while (!UnityInitHelper.isInitialized) {
            Utility.sleepThread(500);
        }

        // Timed right before load so that the end time set in the loaded callback measures only
        // the load, which click events later report.
        setCacheAdStartTime();
        this.adUnitID = adUnitID;
        UnityAds.load(adUnitID, new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                setCacheAdEndTime();
                onAdLoaded1();
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                // The failure code is the position of the SDK error in its enum.
                setFailureCode(error.ordinal());
                setFailureReason(message);
                log("onAdFailedToLoad: " + message);
                onAdFailedToLoad1();
            }
        });


        // Either load callback or cancelAd clears isLoading; each writes isFailedToLoad first, so
        // the result is settled when this loop exits.
        while (isLoading) {
            Utility.sleepThread(500);
        }

        if (isFailedToLoad) {
            log("Returning false "+healthCheckPoint);

            return false;
        } else {
            log("Returning True "+healthCheckPoint);

            return true;
        }


    }



    /**
     * Casts the context to Activity and shows the unit loaded by the last cacheAd. A show failure
     * goes through the load-failure handler, which only logs and sets flags.
     */
    @Override
    public void showAd(String healthCheckPoint) {
        isAdShown = false;
        EventLogger.logEvent("RI_UnityAd_showAd_" + spot);
        UnityAds.show((Activity) ExtensionManager.context, adUnitID, new IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                onAdFailedToLoad1();
            }

            @Override
            public void onUnityAdsShowStart(String placementId) {
                onAdShown1();
            }

            @Override
            public void onUnityAdsShowClick(String placementId) {
                onAdClicked1();
            }

            @Override
            public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                onAdClosed1();
            }
        });
    }

    private void onAdClicked1() {
        // The elapsed cache time is passed along with the click as an interstitial click.
        float waterfall = getCacheDurationTimeInSeconds();
        AdManager.logAdClickedEvent(AdManager.INTERSTITIAL_CLICKED, waterfall,networkName,spot);
    }

    @Override
    public void returnFromAd() {

        // Stops lifecycle callbacks to this ad; after cancelAd no return event reaches AdManager.
        ExtensionManager.listeners.remove(this);
        if (!isAdCanceled) {
            EventLogger.logEvent("RI_UnityAd_returnFromAd_" + spot);
            AdManager.onReturnFromAdEvent();
        }

    }

    @Override
    public void adShown() {
        AdManager.onAdShownEvent();
    }

    @Override
    public boolean isShown() {
        // Always waits the full SHOW_AD_TIMEOUT_MS before reading the flag, however early the show
        // started.
        Utility.sleepThread(ExtensionManager.SHOW_AD_TIMEOUT_MS);
        return isAdShown;
    }



    private boolean isAdCanceled = false;

    /**
     * Forces a failed, finished load so a cacheAd stuck in its wait returns false, and marks the
     * ad canceled so returnFromAd skips AdManager.
     */
    @Override
    public synchronized void cancelAd() {
        EventLogger.logEvent("RI_UnityAd_cancelAd_" + spot);
        isAdCanceled = true;
        isFailedToLoad = true;
        isLoading = false;

    }


    private void onAdShown1() {
        log("unity ad shown");
        isAdShown = true;
        adShown();
    }

    private void onAdClosed1() {
        log("unity ad closed");
        returnFromAd();
    }

    private void onClickAd1() {
        log("unity ad click");
    }

    private void onAdFailedToLoad1() {
        EventLogger.logEvent("RI_UnityAd_onAdFailedToLoad1_" + spot);
        // The result flag is written before isLoading is cleared, so the polling loop never reads
        // a stale result.
        isFailedToLoad = true;
        isLoading = false;
    }

    private void onAdLoaded1() {
        EventLogger.logEvent("RI_UnityAd_onAdLoaded1_" + spot);
        log("unity ad loaded");
        isFailedToLoad = false;
        isLoading = false;
    }

    private static void log(String msg) {
        Debug.print("UnityAdInterstitial>>> " + msg);
    }



    //Life cycle methods not used. Not implemented
    @Override
    public void onActivityResult(int requestCode, int resultCode, Object data) { }
    @Override
    public void onFocusChanged(boolean hasFocus) { }
    @Override
    public void onResume(Object data) { }
    @Override
    public void onPause(Object data) { }
    @Override
    public void onExit(Object data) { }
    @Override
    public void onBackKey(Object data) { }
    @Override
    public void onStart() { }
    @Override
    public void onStop() { }
}
