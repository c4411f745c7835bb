/*
 * Loads and shows full-screen AdMob interstitial ads for three fixed spots, "start", "middle" and
 * "end", each held in a static slot shared by all instances. cacheAd blocks its caller: it waits
 * for AdmobInitHelper, builds one shared AdRequest, posts the load to the UI thread, then polls
 * isLoading every 500 ms until a load callback or cancelAd clears it. A successful load stores the
 * ad in its spot's slot and attaches callbacks through setListener, which route click, dismiss and
 * impression events to the onAd...1 handlers and on to AdManager. _init empties the slots and
 * forces the next cacheAd to rebuild the request.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.taltavik.riextensions.EventLogger;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.Ad;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.implementations.utils.AdmobInitHelper;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

public class AdmobAd extends Ad {

    /**
     * Volatile because the load callbacks write it on the main thread while cacheAd polls it on
     * the caller's thread.
     */
    private volatile boolean isLoading = false;
    private boolean isFailedToLoad = false;
    private boolean isAdShown = false;
    /**
     * Set by cancelAd and never reset, so after a cancel this instance no longer forwards return
     * events to AdManager.
     */
    private boolean isAdCanceled = false;
    /**
     * Holds the spot from the last cacheAd call and is used in event names and log lines.
     */
    private String spot = "";

    /**
     * One loaded ad per spot. These are static, so showAd on any instance shows whatever ad was
     * last cached for that spot, and a failed load sets the slot to null.
     */
    private static InterstitialAd start;
    private static InterstitialAd middle;
    private static InterstitialAd end;

    // Single ad request shared by all spots, built once
    private static AdRequest adRequest;
    /**
     * False until the first cacheAd after _init builds extras and adRequest.
     */
    private static boolean areInterstitalAdsInitialized;
    private static Bundle extras; // Network extras passed to the AdMob adapter

    public static void _init() {
        Debug.print("admob init");
        areInterstitalAdsInitialized = false;
        start = null;
        middle = null;
        end = null;
    }

    @Override
    public boolean cacheAd(String spot, String adUnitID) {
        // Only a load callback, onAdFailedToLoad1 or cancelAd clears this, and clearing it is what
        // ends the wait loop below.
        isLoading = true;  //set true during ad caching

        // The lookup key is "admob_" plus the spot, for example "admob_start". The id that gets
        // loaded comes from the adUnitID argument, not from this dictionary.
        if(ExtensionManager.idsDictionary.get("admob_"+spot) == null){
            Debug.print("admob spot id not found");
            return false;
        }


        this.spot = spot;

        AdmobInitHelper.init();

        // Polls every 500 ms with no timeout until the SDK init helper reports ready.
        while (!AdmobInitHelper.isInitialized) {
            Utility.sleepThread(500);
        }

        if (!areInterstitalAdsInitialized) {
            // AdRequest instance
            extras = new Bundle();

            // Without age consent, the request limits ad content to rating "G". This is decided
            // only when the request is built, so a later consent change has no effect until _init
            // runs.
            if (!ExtensionManager.userAgeConsent) {
                extras.putString("max_ad_content_rating", "G");
            }
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            areInterstitalAdsInitialized = true;
        }

        // ExtensionManager.context must be an Activity, or this cast throws.
        Activity activity = (Activity) ExtensionManager.context;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // The start time recorded here and the end time recorded on load give
                    // getCacheDurationTimeInSeconds, which is reported with clicks.
                    setCacheAdStartTime();
                    InterstitialAd.load((Context) ExtensionManager.context, adUnitID, adRequest, new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            setCacheAdEndTime();

                            // For a spot other than these three, the ad is not stored and gets no
                            // listener, yet onAdLoaded1 still marks success, so cacheAd returns
                            // true.
                            switch (spot) {
                                case "start":
                                    start = interstitialAd;
                                    setListener(start);
                                    break;
                                case "end":
                                    end = interstitialAd;
                                    setListener(end);
                                    break;
                                case "middle":
                                    middle = interstitialAd;
                                    setListener(middle);
                                    break;
                            }
                            onAdLoaded1();
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            setFailureCode(loadAdError.getCode());
                            setFailureReason(loadAdError.getMessage());

                            // There Were An Error Loading Ad So, Making Them To null;
                            switch (spot) {
                                case "start":
                                    start = null;
                                    break;
                                case "end":
                                    end = null;
                                    break;
                                case "middle":
                                    middle = null;
                                    break;
                            }

                            d( "onAdFailedToLoad: " + loadAdError.getMessage());
                            onAdFailedToLoad1();
                        }
                    });
                } catch (Exception ignored) {
                    // If load throws before any callback, the error is treated as a failed load so
                    // that the wait loop still ends.
                    onAdFailedToLoad1();
                }
            }
        });

        // Load callbacks arrive on the main thread, so if cacheAd ran on that thread this loop
        // would never see isLoading cleared.
        while (isLoading) {
            Utility.sleepThread(500);
        }

        // cancelAd also sets isFailedToLoad, so a cancelled wait returns false.
        if (isFailedToLoad) {
            d( "Returning false " + spot);
            return false;
        } else {
            d( "Returning True " + spot);
            return true;
        }
    }

    private void setListener(InterstitialAd ad) {
        if (ad == null) {
            return;
        }
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                onClickAd1();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // A show failure uses the load-failure handler, which only sets flags and logs.
                d( "onAdFailedToLoad" + spot);
                onAdFailedToLoad1();

            }

            @Override
            public void onAdDismissedFullScreenContent() {
                d( "onAdClosed called" + spot);
                // Restores the sound that showAd muted before the ad opened.
                AdManager.unmuteSound((Context) ExtensionManager.context);
                onAdClosed1();
            }

            @Override
            public void onAdImpression() {
                d( "onAdShowedFullScreenContent called" + spot);
                onAdShown1();
            }

            @Override
            public void onAdShowedFullScreenContent() {

            }
        });
    }

    @Override
    public void showAd(String spot) {
        // The event name uses the spot from the last cacheAd call, not the spot argument.
        EventLogger.logEvent("RI_AdmobAd_showAd_" + this.spot);
        AdManager.muteSound((Context) ExtensionManager.context);
        // Reset here so that isShown reports only an impression from this showing.
        isAdShown = false;
        // For an unknown spot or an empty slot, nothing is shown, but the sound stays muted
        // because muteSound ran above.
        switch (spot) {
            case "start":
                if (start != null) {
                    d("interstitial mediation network: " + start.getResponseInfo().getMediationAdapterClassName() + "_spot_" + this.spot);
                    start.show((Activity) ExtensionManager.context);
                }
                break;
            case "end":
                if (end != null) {
                    d("interstitial mediation network: " + end.getResponseInfo().getMediationAdapterClassName() + "_spot_" + this.spot);
                    end.show((Activity) ExtensionManager.context);
                }
                break;
            case "middle":
                if (middle != null) {
                    d("interstitial mediation network: " + middle.getResponseInfo().getMediationAdapterClassName() + "_spot_" + this.spot);
                    middle.show((Activity) ExtensionManager.context);
                }
                break;
        }
    }


    @Override
    public void returnFromAd() {
        if (!isAdCanceled) {
            EventLogger.logEvent("RI_AdmobAd_returnFromAd_" + spot);
            AdManager.onReturnFromAdEvent();
        }
    }

    @Override
    public void adShown() {
        AdManager.onAdShownEvent();
    }

    @Override
    public boolean isShown() {
        // Blocks the caller for SHOW_AD_TIMEOUT_MS so that the impression callback has time to set
        // isAdShown before it is read.
        Utility.sleepThread(ExtensionManager.SHOW_AD_TIMEOUT_MS);
        return isAdShown;
    }

    @Override
    public void cancelAd() {
        EventLogger.logEvent("RI_AdmobAd_cancelAd_" + spot);
        // Uses the same flags as a failed load, so a cacheAd waiting in its loop exits and returns
        // false.
        isAdCanceled = true;
        isFailedToLoad = true;
        isLoading = false;
    }

    // region Events
    public void onAdShown1() {
           isAdShown = true;
           adShown();
    }

    public void onAdClosed1() {
           returnFromAd();
    }

    private void onClickAd1() {
        AdManager.logAdClickedEvent(AdManager.INTERSTITIAL_CLICKED,  getCacheDurationTimeInSeconds(), networkName,spot);
    }

    public void onAdFailedToLoad1() {
        EventLogger.logEvent("RI_AdmobAd_onAdFailedToLoad1_" + spot);
        Debug.print("Admob ad failed to load");
        isFailedToLoad = true;
        isLoading = false;
    }

    public void onAdLoaded1() {
        EventLogger.logEvent("RI_AdmobAd_onAdLoaded1_" + spot);
        Debug.print("Admob ad loaded");
        isLoading = false;
        isFailedToLoad = false;
    }

    public static void d(String s) {
        Debug.print("AdmobAd>> " + s);
    }

    // endregion

}
