/*
 * Wraps one Facebook Audience Network rewarded video placement as a VideoAd whose cacheAd call
 * blocks the calling thread until the ad loads, fails or is cancelled. cacheAd waits for SDK
 * initialization, then replaces any earlier instance cached under the same spot key in the shared
 * static map. It then polls the volatile isLoading flag, which the SDK listener callbacks clear
 * through onAdLoaded1 or onAdFailedToLoad. A loaded instance registers itself for lifecycle
 * callbacks and unregisters when the ad closes, while the listener forwards show, reward, close
 * and click events to AdManager.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.LifeCycleEventListener;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.VideoAd;
import com.taltavik.riextensions.admanager.implementations.utils.AudienceNetworkInitializeHelper;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

public class FacebookVideoAd extends VideoAd implements LifeCycleEventListener {
    /**
     * Null until cacheAd creates it; destroy() releases it and sets it back to null, so a second
     * destroy() does nothing.
     */
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Raised on entry to cacheAd and lowered by onAdLoaded1, onAdFailedToLoad or cancelAd;
     * volatile because it is cleared from other threads while cacheAd polls it.
     */
    private volatile boolean isLoading;
    /**
     * Set by adShown when the impression is logged, and cleared when showAd starts or the ad
     * closes; isShown reads it after a timeout.
     */
    private boolean isAdShown;
    private volatile boolean isFailedToLoad;
    /**
     * Static map from spot key to the latest FacebookVideoAd cached for that spot, shared by all
     * instances and recreated by _init.
     */
    private static DictionaryKeyValue spotVscachedAds;
    /**
     * Once cancelAd sets this, returnFromAd stops reporting the return event.
     */
    private boolean isAdCanceled = false;

    private static void log(String data) {
        Debug.print("<<FacebookVideoAd>> " + data);
    }

    /**
     * Destroys every cached ad and starts with an empty map; if any destroy throws, the map is
     * cleared without destroying the rest, and a new map replaces it either way.
     */
    public static void _init() {
        if (spotVscachedAds != null) {
            try {
                for (Object key :
                        spotVscachedAds.getAllKeys()) {
                    FacebookVideoAd facebookVideoAd = (FacebookVideoAd) spotVscachedAds.get(key);
                    if (facebookVideoAd != null) {
                        facebookVideoAd.destroy();
                    }
                }
                spotVscachedAds.clear();
            } catch (Exception e) {
                spotVscachedAds.clear();
                log("ERROR while destroying list");
            }

        }

        spotVscachedAds = new DictionaryKeyValue();
        log("facebook init");
    }

    private  void destroy() {
        if(rewardedVideoAd!=null){
            rewardedVideoAd.destroy();
            rewardedVideoAd=null;
        }
    }

    @Override
    public void rewardUser() {
        AdManager.rewardUser(this);
    }

    @Override
    public void skipUser() {
        AdManager.onSkipUserEvent();
    }

    /**
     * Loads a rewarded video ad for the given spot and blocks until it is loaded,
     * fails to load or is cancelled.
     *
     * @param key  spot the ad is cached for
     * @param data placement id
     */
    @Override
    public boolean cacheAd(final String key, final String data) {
        isLoading = true;
        AudienceNetworkInitializeHelper.init();

        // Checks initialization once a second for up to six tries (i from 0 to 5), so the call
        // waits about six seconds at most before failing the load.
        int i = 0;
        while (!AudienceNetworkInitializeHelper.isInitialized() && i < 6) {
            Utility.sleepThread(1000);

            log("Waiting For Init To Finish");
            i++;
        }

        if (!AudienceNetworkInitializeHelper.isInitialized()) {
            log("Audience Network not initialized yet..");
            onAdFailedToLoad();
            return false;
        }

        log("Audience Network Initialized" + AudienceNetworkInitializeHelper.isInitialized());
        try {
            // An earlier ad for the same spot is destroyed and dropped from the lifecycle
            // listeners before this instance takes its slot in the map.
            FacebookVideoAd localAd = (FacebookVideoAd) spotVscachedAds.get(key);
            if (localAd != null) {
                localAd.destroy();
                ExtensionManager.listeners.remove(localAd);
                log("Destroyed Ad For Spot " + key + " Before loading another one..");
            }
        } catch (Exception e) {
            log("Failed to destroy previous ad for this spot " + key);
            e.printStackTrace();
        }

        // Stored before loading, so a later cacheAd for the same spot finds and destroys this
        // instance even if this load fails.
        spotVscachedAds.put(key,this);

        // The placement id passed as data selects the ad; ExtensionManager.context must be an
        // Android Context or this cast throws.
        rewardedVideoAd = new RewardedVideoAd((Context) ExtensionManager.context, data);
        RewardedVideoAdListener rewardedVideoAdListener = new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoCompleted() {
                // Rewarded Video View Complete - the video has been played to the end.
                log("reward user");
                // Runs only when the video plays to the end; within this class it is the only call
                // that grants the reward.
                rewardUser();

            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Rewarded Video impression logged - called when the rewarded video is displayed

                log("adShown" + ad);
                // Game audio is muted when the impression is logged and unmuted again in
                // onRewardedVideoClosed.
                AdManager.muteSound((Context) ExtensionManager.context);

                adShown();
            }

            @Override
            public void onRewardedVideoClosed() {
                // Rewarded Video View Closed - the video has been closed
                log("Ad Closed ");
                AdManager.unmuteSound((Context) ExtensionManager.context);
                onAdClosed();

            }

            @Override
            public void onError(Ad ad, AdError error) {
                // Rewarded Video Ad Error - an error occurred while loading or displaying the Rewarded Video
                log("Error occured = " + ad.getPlacementId() + " and i = " + error.getErrorMessage() + " , " + error.getErrorCode());
                // Code and message are stored before onAdFailedToLoad releases the waiting
                // cacheAd, so they are available once cacheAd returns false.
                setFailureCode(error.getErrorCode());
                setFailureReason(error.getErrorMessage());
                onAdFailedToLoad();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Rewarded Video View is loaded and ready to be displayed
                log("ad loaded");
                // The end time is stamped before isLoading is cleared, so the cache duration is
                // complete by the time cacheAd returns.
                setCacheAdEndTime();
                onAdLoaded1();
            }


            @Override
            public void onAdClicked(Ad ad) {
                // Rewarded Video View clicked
                log("onAdClicked");
                float cacheDuation = getCacheDurationTimeInSeconds();
                AdManager.logAdClickedEvent(AdManager.REWARDED_CLICKED, cacheDuation, networkName, key);
            }


        };

        AdSettings.addTestDevice("0c6a5278-cf74-44b5-bfac-dce05add761b");
        AdSettings.addTestDevice("dea102e6-b494-4265-9d40-5c0546bdcbf5");
        AdSettings.addTestDevice("e7207d89-20a1-4172-a164-6c422c8b44c0");


        // Create the rewarded video ad with the rewarded video ad listener
        final RewardedVideoAd.RewardedVideoLoadAdConfig loadAdConfig = rewardedVideoAd.buildLoadAdConfig().withAdListener(rewardedVideoAdListener).build();

        // setCacheStartTime
        setCacheAdStartTime();

        rewardedVideoAd.loadAd(loadAdConfig);


        /**
         * waiting for ad to be loaded, to fail or to be cancelled
         */
        while (isLoading) {
            Utility.sleepThread(500);
        }

        // isLoading is false here; isFailedToLoad separates a successful load from an SDK error,
        // an initialization timeout or cancelAd.
        if (isFailedToLoad) {
            return false;
        } else {
            // Only a loaded ad joins ExtensionManager.listeners and so receives the lifecycle
            // callbacks, including onExit.
            ExtensionManager.listeners.add(this);
            return true;
        }

    }


    /**
     * Clearing isLoading releases the polling loop in cacheAd; isFailedToLoad is reset so that
     * this load reports true.
     */
    private void onAdLoaded1() {
        isLoading = false;
        isFailedToLoad = false;

    }


    /**
     * isFailedToLoad is written before the volatile isLoading, so the waiting loop sees the
     * failure as soon as it stops.
     */
    private void onAdFailedToLoad() {
        isFailedToLoad = true;
        isLoading = false;
    }


    /**
     * Leaves the lifecycle listeners first, then reports the return unless the ad was cancelled.
     */
    private void onAdClosed() {
        isAdShown = false;
        ExtensionManager.listeners.remove(this);
        returnFromAd();
    }


    @Override
    public void showAd(String key) {
        // Reset so that isShown reports only an impression logged during this show.
        isAdShown = false;
        // Does nothing if the ad was never loaded or was already destroyed, and isShown then stays
        // false.
        if (rewardedVideoAd != null && rewardedVideoAd.isAdLoaded()) {
            rewardedVideoAd.show();
        }
    }

    @Override
    public void adShown() {
        isAdShown = true;
        AdManager.onAdShownEvent();
    }

    @Override
    public void returnFromAd() {
        if (!isAdCanceled) {
            AdManager.onReturnFromAdEvent();
        }
    }

    @Override
    public boolean isShown() {
        // Blocks for the whole show timeout, even if the ad showed at once, and then reports
        // whether the impression callback arrived.
        Utility.sleepThread(ExtensionManager.SHOW_AD_TIMEOUT_MS);
        return isAdShown;
    }

    @Override
    public void cancelAd() {
        // Acts like a load failure, so a cacheAd still polling returns false, and keeps
        // returnFromAd from reporting afterwards.
        isAdCanceled=true;
        isFailedToLoad=true;
        isLoading=false;
    }

    public void onExit(Object data) {
        // Exceptions from the SDK destroy are printed and swallowed so that app exit continues.
        try {
            if (rewardedVideoAd != null) {
                rewardedVideoAd.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onStart() {
    }

    public void onResume(Object data) {
    }

    public void onPause(Object data) {
    }

    public void onStop() {
    }

    public void onBackKey(Object data) {
    }

    public void onFocusChanged(boolean hasFocus) {
    }

    public void onActivityResult(int requestCode, int resultCode, Object data) {
    }
}
