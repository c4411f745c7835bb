/*
 * Wraps Chartboost interstitials behind the Ad interface and keeps the most recently constructed
 * object in a static instance. cacheAd starts the SDK once on the UI thread, asks it to cache an
 * interstitial for the spot, and polls isLoading every 500 ms until onAdLoaded, onFailedToLoad or
 * cancelAd clears it. The public on-methods receive SDK events: they set the flags read by the
 * waiting and showing code, mute sound while an ad is up, and report shown, closed and clicked
 * events to AdManager. Lifecycle callbacks pass activity events to the SDK only after setup has
 * run.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Libraries.CBLogging;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.LifeCycleEventListener;
import com.taltavik.riextensions.admanager.Ad;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.implementations.utils.ChartboostDelegate;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONException;

public class ChartboostAd extends Ad implements LifeCycleEventListener {
    private static String location = "Default";
    /**
     * The constructor overwrites this field, so it always holds the newest object; getInstance
     * creates one only when none exists yet.
     */
    private static ChartboostAd instance;
    public boolean isShown;
    public boolean isAdCanceled;
    public boolean isFailedToLoad;
    /**
     * Maps each requested spot to the static instance; _init replaces it with an empty dictionary.
     */
    public static DictionaryKeyValue adInstanceList;
    public static boolean isInitialized = false;
    private volatile boolean isLoading = false;
    public boolean isAdShown = false;
    private String adSpot = null;

    public ChartboostAd() {
        super();
        instance = this;
        logDebug("instance et = " + instance);
    }

    /**
     * The outer check avoids posting work once setup is done. The inner check is needed because
     * several runnables can be queued before the first runs, and setting the flag before starting
     * the SDK makes the later ones return.
     */
    public static void setupChartBoost() {
        if (isInitialized)
            return;
        ((Activity) ExtensionManager.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isInitialized)
                    return;

                isInitialized = true;
                Chartboost.startWithAppId((Activity) ExtensionManager.context, (String) ExtensionManager.idsDictionary.get("chartboost_app_id"), (String) ExtensionManager.idsDictionary.get("chartboost_signature"));
                Chartboost.onCreate((Activity) ExtensionManager.context);
                Chartboost.onStart((Activity) ExtensionManager.context);
                Chartboost.setLoggingLevel(CBLogging.Level.ALL);
                // With auto caching off, an ad is cached only when cacheAd calls
                // cacheInterstitial.
                Chartboost.setAutoCacheAds(false);
                Chartboost.setDelegate(new ChartboostDelegate());
            }
        });

    }

    public static void _init() {
        logDebug("Chartboost interstitial init()");
        adInstanceList = new DictionaryKeyValue();
        isInitialized = false;
    }

    private static void logDebug(String text) {
        Debug.print("<<ChartboostAd>> " + text + " instance = " + instance);
    }

    public static ChartboostAd getInstance() {
        return instance == null ? new ChartboostAd() : instance;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object data) {
    }

    @Override
    public void onStart() {
        // Each lifecycle forwarder returns early until setupChartBoost has run, so no SDK call
        // happens before the SDK is started.
        if (!isInitialized) return;
        Chartboost.onStart((Activity) ExtensionManager.context);
    }

    @Override
    public void onPause(Object param) {
        if (!isInitialized) return;
        Chartboost.onPause((Activity) ExtensionManager.context);
    }

    @Override
    public void onResume(Object param) {
        if (!isInitialized) return;
        Chartboost.onResume((Activity) ExtensionManager.context);
    }

    @Override
    public void onBackKey(Object param) {
        if (!isInitialized) return;
        Chartboost.onBackPressed();
    }

    @Override
    public void onStop() {
        if (!isInitialized) return;
        Chartboost.onStop((Activity) ExtensionManager.context);
    }

    @Override
    public void onExit(Object param) {
        if (!isInitialized) return;
        Chartboost.onDestroy((Activity) ExtensionManager.context);
    }

    @Override
    public void onFocusChanged(boolean isOnBackground) {

    }

    /**
     * Setup is posted before the id checks, then the call blocks until a load callback or
     * cancelAd. On success it registers getInstance(), the newest object, which may be a different
     * object from this one.
     */
    public boolean cacheAd(String spot, String key) throws JSONException {
        adSpot = spot;
        setupChartBoost();
        logDebug("cacheAd(" + spot + ")");

        if (ExtensionManager.idsDictionary.get("chartboost_app_id") == null) {
            logDebug("chartboost Interstitial_key not found");
            return false;
        }
        if (ExtensionManager.idsDictionary.get("chartboost_signature") == null) {
            logDebug("chartboost Interstitial_signature not found");
            return false;
        }

        // String concatenation turns a null spot into the key "null" instead of failing.
        adInstanceList.put("" + spot, instance);
        // Set before posting the cache request so the wait below cannot end before the request is
        // made.
        isLoading = true;
        ((Activity) ExtensionManager.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    setCacheAdStartTime();
                    Chartboost.cacheInterstitial(spot);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        while (isLoading) Utility.sleepThread(500);
        // isFailedToLoad is not reset before a new request, so success depends on onAdLoaded
        // clearing it.
        if (isFailedToLoad) {
            logDebug("Chartboost failed to cache Ad");
            return false;
        }
        ExtensionManager.listeners.add(getInstance());
        logDebug("Chartboost ad cached");
        return true;
    }

    public void onAdShown() {
        Debug.print("Chartboost ad shown");
        isAdShown = true;
        AdManager.muteSound((Context) ExtensionManager.context);
        adShown();
    }

    public void onAdClosed() {
        Debug.print("Chartboost ad closed");
        AdManager.unmuteSound((Context) ExtensionManager.context);
        returnFromAd();
    }

    public void onFailedToLoad(int status, String error) {
        Debug.print("Chartboost ad failed to load");
        setFailureCode(status);
        setFailureReason(error);
        // Written before isLoading is cleared, so the volatile write publishes it to the waiting
        // thread before that thread reads it.
        isFailedToLoad = true;
        isLoading = false;
    }

    public void onAdLoaded() {
        Debug.print("Chartboost ad loaded");
        setCacheAdEndTime();
        isLoading = false;
        isFailedToLoad = false;
    }

    public void showAd(String loc) {
        logDebug("showAd()");
        // Cleared before showing so isShown reports only on this showing.
        isAdShown = false;
        Chartboost.showInterstitial(loc);
    }

    public void adShown() {
        logDebug("adShown()");
        AdManager.onAdShownEvent();
    }

    public void returnFromAd() {
        logDebug("returnFromAd()");
        if (!isAdCanceled)
            AdManager.onReturnFromAdEvent();
    }

    public boolean isShown() {
        logDebug("isShown()");
        // Waits the full SHOW_AD_TIMEOUT_MS, then reports whether onAdShown ran.
        Utility.sleepThread(ExtensionManager.SHOW_AD_TIMEOUT_MS);
        return isAdShown;
    }

    public void cancelAd() {
        logDebug("cancelAd()");
        // Marking the load as failed makes a waiting cacheAd return false, and isAdCanceled stops
        // returnFromAd from sending the return event.
        isAdCanceled = true;
        isFailedToLoad = true;
        isLoading = false;
    }

    public void onAdClicked(String location) {
        // The click is logged under the location passed in, not under the spot stored by cacheAd.
        AdManager.logAdClickedEvent(AdManager.INTERSTITIAL_CLICKED, getCacheDurationTimeInSeconds(), networkName, location);
    }
}
