/*
 * Loads and shows Unity Ads rewarded videos, using the same blocking pattern as the interstitial
 * wrapper: cacheAd waits in 500 ms steps for UnityInitHelper, then for a load callback or cancelAd
 * to clear isLoading. showAd reuses the adUnitID stored by cacheAd and mutes sound when the video
 * starts. On completion it rewards the user only for a COMPLETED state and reports a skip for
 * SKIPPED. It then unmutes sound and reports the return to AdManager. Static isAdShown is shared
 * across instances.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;

import com.taltavik.riextensions.EventLogger;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.LifeCycleEventListener;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.VideoAd;
import com.taltavik.riextensions.admanager.implementations.utils.UnityInitHelper;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import org.json.JSONException;

public class UnityVideoAd extends VideoAd implements LifeCycleEventListener {

    private String spot;

    private static boolean isAdShown;
    /**
     * In this file only _init writes it, and only to false; isInitialized() returns it.
     */
    private static boolean isInitialized;
    /**
     * Volatile because SDK callbacks and cancelAd change these flags while cacheAd polls them on
     * another thread.
     */
    public volatile boolean isLoading = false;
    private volatile boolean isFailedToLoad = false;


    public static void _init() {
        log("unity video ad init");
        isAdShown = false;
        isInitialized = false;
    }

    @Override
    public void returnFromAd() {

        ExtensionManager.listeners.remove(this);
        if(!isAdCanceled){
            EventLogger.logEvent("RI_UnityVideoAd_returnFromAd_"+spot);
            AdManager.onReturnFromAdEvent();
        }
    }

    /**
     * Unlike the interstitial, the id checks run after waiting for initialization and starting the
     * timer. They check the fixed key "unityVideo_video" whatever healthCheckPoint is, and return
     * false when a key is missing. The load uses the adUnitID argument. The method returns true
     * only if the load callback reported success.
     */
    @Override
    public boolean cacheAd(String healthCheckPoint, String adUnitID) throws JSONException {
        this.spot = healthCheckPoint;
        try {
            UnityInitHelper.init();
        } catch (Exception e){
            onAdFailedToLoad1();
        }

        // Waits until the initialization listener sets the flag.
        while (!UnityInitHelper.isInitialized){
            Utility.sleepThread(500);
        }

        setCacheAdStartTime();

        DictionaryKeyValue d = new DictionaryKeyValue();
        d.put("unity video ad spot", healthCheckPoint);


        isLoading = true;
        if (ExtensionManager.idsDictionary.get("unity_key") == null) {
            log("unity_key not found");
            return false;
        }
        if (ExtensionManager.idsDictionary.get("unityVideo_video") == null) {
            log("unity video spot id not found");
            return false;
        }


        log("Unity video about to cache for "+adUnitID);

        this.adUnitID = adUnitID;

        UnityAds.load(adUnitID, new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
               setCacheAdEndTime();
                onAdLoaded1();
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                // Only the message is recorded; no failure code is set here.
                setFailureReason(message);
                log("onAdFailedToLoad: " + message);
                onAdFailedToLoad1();
            }
        });


        // Cleared by either load callback or by cancelAd, which both set isFailedToLoad first.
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

    private String adUnitID = null;

    @Override
    public void showAd(String healthCheckPoint) {
        EventLogger.logEvent("RI_UnityVideoAd_showAd_"+spot);
        isAdShown = false;
        // Casts the context to Activity; a show failure is handled like a load failure, which only
        // logs and sets flags.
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
                        // Clicks are logged as rewarded clicks with the measured cache duration.
                        AdManager.logAdClickedEvent(AdManager.REWARDED_CLICKED, getCacheDurationTimeInSeconds(),networkName,spot);
                    }

                    @Override
                    public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                        // Only COMPLETED rewards and only SKIPPED counts as a skip; any other
                        // state closes without either. The close runs in every case, after the
                        // reward or skip.
                        if (state == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
                            rewardUser();
                        } else if (state == UnityAds.UnityAdsShowCompletionState.SKIPPED) {
                            skipUser();
                        }
                        onAdClosed1();
                    }
        });
    }

    @Override
    public void adShown() {
        AdManager.onAdShownEvent();
    }

    @Override
    public boolean isShown() {
        // Sleeps the whole SHOW_AD_TIMEOUT_MS, then reports whether a show started by then.
        Utility.sleepThread(ExtensionManager.SHOW_AD_TIMEOUT_MS);
        return isAdShown;
    }

    private boolean isAdCanceled = false;

    /**
     * Ends a pending cacheAd wait with a failure and stops returnFromAd from notifying AdManager.
     */
    @Override
    public void cancelAd() {
        EventLogger.logEvent("RI_UnityVideoAd_cancelAd_"+spot);
        isAdCanceled = true;
        isFailedToLoad = true;
        isLoading = false;

    }

    public void onAdShown1() {
        log("unity video ad shown");
        isAdShown = true;
        // Sound is muted here and unmuted in onAdClosed1, so a video that starts but never
        // completes leaves it muted.
        AdManager.muteSound((Context) ExtensionManager.context);

    adShown();

    }

    public void onAdClosed1() {
        log("unity video ad closed");
        AdManager.unmuteSound((Context) ExtensionManager.context);
        returnFromAd();
    }

    public void onClickAd1() {
        log("unity video ad click");

    }

    public void onAdFailedToLoad1() {
        EventLogger.logEvent("RI_UnityVideoAd_onAdFailedToLoad1_"+spot);

        log("unity video ad failed to load");
        // Result first, then isLoading, so cacheAd reads a final result when its loop exits.
        isFailedToLoad = true;
        isLoading = false;
    }

    public void onAdLoaded1() {
        EventLogger.logEvent("RI_UnityVideoAd_onAdLoaded1_"+spot);
        log("unity video ad loaded");
        isFailedToLoad = false;
        isLoading = false;
    }


    @Override
    public void rewardUser() {
    AdManager.rewardUser(this);
    }

    @Override
    public void skipUser() {
       AdManager.onSkipUserEvent();
    }

    public static boolean isInitialized() {
        return isInitialized;
    }

    private static void log(String msg) {
        Debug.print("UnityAdVideo>>> " + msg);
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
