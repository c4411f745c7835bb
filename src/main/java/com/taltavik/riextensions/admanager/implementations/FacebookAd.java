/*
 * Loads and shows Audience Network interstitial ads, keeping a static spot-to-ad map so only the
 * newest ad cached for a spot keeps its interstitial. cacheAd blocks its caller: it waits about
 * six seconds at most for SDK initialisation, destroys the previous ad for the spot, registers
 * itself, starts the load, then polls until a listener callback or cancelAd clears isLoading. The
 * SDK listener callbacks set the flags that cacheAd and isShown read; display and dismissal mute
 * and unmute sound and notify AdManager. _init creates the map, so it must run before cacheAd.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;

import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.LifeCycleEventListener;
import com.taltavik.riextensions.admanager.Ad;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.implementations.utils.AudienceNetworkInitializeHelper;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

public class FacebookAd extends Ad implements InterstitialAdListener, LifeCycleEventListener {

    private InterstitialAd interstitial;
    /**
     * Volatile because listener callbacks write these flags while cacheAd polls them from another
     * thread.
     */
    private volatile boolean isLoading = false, isFailedToLoad = false, isAdShown = false, isAdCanceled = false;
    private String spot = "";
    /**
     * Static, so one map is shared by all instances; maps a spot to the last FacebookAd cached for
     * it.
     */
    private static DictionaryKeyValue spotVscachedAds;

    /**
     * Destroys the interstitial of every mapped ad, then replaces the map with an empty one; if
     * anything throws, the map is still cleared before being replaced.
     */
    public static void _init() {
        if (spotVscachedAds != null) {
            try {
                for (Object key : spotVscachedAds.getAllKeys()) {
                    FacebookAd fbAdObject = (FacebookAd) spotVscachedAds.get(key);
                    if (fbAdObject != null) {
                        fbAdObject.destroy();
                    }
                }
                spotVscachedAds.clear();
            } catch (Exception ex) {
                spotVscachedAds.clear();
                logDebug("ERROR while destroying list");
            }
        }
        spotVscachedAds = new DictionaryKeyValue();

        logDebug("facebook init");
    }

    @Override
    public boolean cacheAd(final String spot , String level) {
        this.spot = spot;
        isLoading = true;
        AudienceNetworkInitializeHelper.init();
        // The counter reaches 6 after the sixth one-second sleep, so the wait ends after about 6
        // seconds.
        int retryCount = 0;
        while (!AudienceNetworkInitializeHelper.isInitialized()) {
            Utility.sleepThread(1000);
            logDebug("Waiting For Init To Finish");
            retryCount++;
            if (retryCount >= 6)
                break;
        }
        if (AudienceNetworkInitializeHelper.isInitialized() == false) {
            logDebug("Audience Network not initialized yet..");
            handleAdFailedToLoad();
            return false;
        }

        try {
            logDebug("Audience Network Initialized" + AudienceNetworkInitializeHelper.isInitialized());

            // Whenever a new ad is called for a spot, we first check if there is already another ad created for it or not. If it was, we destroy it
            try {
                FacebookAd previousSpotAd = (FacebookAd) spotVscachedAds.get(spot);
                if (previousSpotAd != null) {
                    previousSpotAd.destroy();
                    logDebug("Destroyed Ad For Spot " + spot + " Before loading another one..");
                }
            } catch (Exception e) {
                logDebug("Failed to destroy previous ad for this spot " + spot);
                e.printStackTrace();
            }

            // Registered before loading, so a later cacheAd for the same spot destroys this ad's
            // interstitial.
            spotVscachedAds.put(spot, this);
            // The level argument is passed to the SDK as the placement id.
            interstitial = new com.facebook.ads.InterstitialAd((Activity) ExtensionManager.context, level);
            InterstitialAd.InterstitialLoadAdConfig loadAdConfig = interstitial.buildLoadAdConfig().withAdListener(this).build();

            AdSettings.addTestDevice("YOUR_TEST_DEVICE_ID_1");
            AdSettings.addTestDevice("YOUR_TEST_DEVICE_ID_2");
            AdSettings.addTestDevice("YOUR_TEST_DEVICE_ID_3");
            AdSettings.addTestDevice("YOUR_TEST_DEVICE_ID_4");

            // The start time is taken just before the load; onAdLoaded records the end time, which
            // gives the cache duration reported on clicks.
            setCacheAdStartTime();
            interstitial.loadAd(loadAdConfig);
        } catch (Exception e) {
            // Any exception marks the load failed and clears isLoading, so the wait loops below
            // exit at once.
            handleAdFailedToLoad();
        }

        while (interstitial == null && isLoading)
            Utility.sleepThread(500);
        // No timeout: this ends only when onAdLoaded, onError or cancelAd clears isLoading.
        while (isLoading)
            Utility.sleepThread(500);

        // isFailedToLoad is set by onError, a thrown exception, the init wait giving up, or
        // cancelAd.
        if (isFailedToLoad)
            return false;
        // Only successful loads register for lifecycle events, so onExit releases their
        // interstitial.
        ExtensionManager.listeners.add((LifeCycleEventListener) this);
        return true;
    }

    /**
     * Expects a successful cacheAd first; after onExit or destroy, interstitial is null.
     */
    @Override
    public void showAd(String spot) {
        isAdShown = false;
        interstitial.show();
    }

    @Override
    public void returnFromAd() {
        // A cancelled ad does not report the return to AdManager.
        if (!isAdCanceled) {
            AdManager.onReturnFromAdEvent();
        }
    }

    @Override
    public void adShown() {
        AdManager.onAdShownEvent();
    }

    /**
     * Blocks the caller for SHOW_AD_TIMEOUT_MS, then reports whether onInterstitialDisplayed has
     * fired since showAd.
     */
    @Override
    public boolean isShown() {
        Utility.sleepThread(ExtensionManager.SHOW_AD_TIMEOUT_MS);
        return isAdShown;
    }

    /**
     * Marking the ad failed as well as not loading makes a waiting cacheAd return false.
     */
    @Override
    public void cancelAd() {
        isAdCanceled = true;
        isFailedToLoad = true;
        isLoading = false;
    }

    private void handleAdShown() {
        logDebug("facebook ad shown");
        isAdShown = true;
        adShown();
    }

    private void handleAdClosed() {
        logDebug("facebook ad closed");
        returnFromAd();
    }

    private void handleAdClick() {
        logDebug("facebook ad click");
    }

    private void handleAdFailedToLoad() {
        logDebug("facebook ad failed to load");
        isFailedToLoad = true;
        isLoading = false;
    }

    private void handleAdLoaded() {
        logDebug("facebook ad loaded");
        isLoading = false;
        isFailedToLoad = false;
    }

    @Override
    public void onLoggingImpression(com.facebook.ads.Ad ad) {
    }

    @Override
    public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
        // Sound is muted while the interstitial is on screen and unmuted in
        // onInterstitialDismissed.
        AdManager.muteSound((Context) ExtensionManager.context);
        handleAdShown();
    }

    @Override
    public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
        AdManager.unmuteSound((Context) ExtensionManager.context);
        handleAdClosed();
    }

    @Override
    public void onError(com.facebook.ads.Ad ad, AdError adError) {
        // The error code and message are stored before the failure flag is set, so they are in
        // place when cacheAd returns false.
        setFailureCode(adError.getErrorCode());
        setFailureReason(adError.getErrorMessage());
        handleAdFailedToLoad();
    }

    @Override
    public void onAdLoaded(com.facebook.ads.Ad ad) {
        setCacheAdEndTime();
        handleAdLoaded();
    }

    @Override
    public void onAdClicked(com.facebook.ads.Ad ad) {
        // Logged with the spot saved by cacheAd.
        AdManager.logAdClickedEvent(AdManager.INTERSTITIAL_CLICKED, getCacheDurationTimeInSeconds(), networkName, spot);
    }


    @Override
    public void onExit(Object context) {
        if (interstitial != null) {
            interstitial.destroy();
            interstitial = null;
        }
    }
    /**
     * Used by _init and cacheAd to release an older ad's interstitial; any exception is printed
     * and swallowed.
     */
    private void destroy(){
        try {
            if (interstitial != null) {
                interstitial.destroy();
                interstitial = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object data) {

    }

    @Override
    public void onBackKey(Object context) {

    }

    @Override
    public void onFocusChanged(boolean hasFocus) {

    }

    @Override
    public void onPause(Object context) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onResume(Object context) {

    }

    private static void logDebug(String logMessage) {
        Debug.print("<<FacebookAd>> " + logMessage);
    }
}
