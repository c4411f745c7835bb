/*
 * Loads and shows AdMob rewarded ads for one spot, turning the SDK's asynchronous callbacks into a
 * blocking cacheAd call. cacheAd clears the state flags and calls attemptToLoadAd, which builds a
 * shared request and posts the load to the UI thread; the calling thread then polls isLoading
 * every 500 ms until onAdLoaded1, onAdFailedToLoad1 or cancelAd clears it. After a successful load
 * the instance registers as a lifecycle listener. showAd displays the ad, and the full-screen
 * callbacks mute sound on impression, unmute it on dismissal, and on dismissal or a failed show
 * deregister the instance, report the return and skip the user unless a reward arrived.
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
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.taltavik.riextensions.EventLogger;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.LifeCycleEventListener;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.VideoAd;
import com.taltavik.riextensions.admanager.implementations.utils.AdmobInitHelper;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

public class AdmobVideoAd extends VideoAd implements LifeCycleEventListener {
    /**
     * Volatile because it is cleared by callbacks on the UI thread while cacheAd's loop reads it
     * on another thread.
     */
    private volatile boolean isLoading = false;
    private boolean isAdLoaded = false;
    private boolean isAdShown = false;
    private boolean isAdCanceled = false;
    /**
     * Set by rewardUser and cleared on each successful load; onRewardedVideoAdClose reads it to
     * decide whether to call skipUser.
     */
    private boolean isRewarded = false;
    private RewardedAd rewardedVideoAd;
    public String spot;
    /**
     * Shared by every instance and built once per _init cycle, together with the content-rating
     * extras below.
     */
    private static AdRequest adRequest;
    private static boolean isInitialized;
    private static Bundle extras;

    /**
     * Clearing isInitialized makes the next attemptToLoadAd rebuild the extras and request, so a
     * changed ExtensionManager.userAgeConsent takes effect.
     */
    public static void _init() {
        d("admobVideo init");
        isInitialized = false;
    }

    /**
     * Returns false at once when admobVideo_unitID is absent, but the ad unit actually loaded is
     * the key argument. Otherwise it returns isAdLoaded once the wait ends.
     */
    public boolean cacheAd(String spot, String key) {
        this.spot = spot;
        d("Request received for spot " + spot);

        if (ExtensionManager.idsDictionary.get("admobVideo_unitID") == null) {
            d("admobVideo_unitID not found");
            return false;
        }
        // Resetting first stops a result or cancel left from an earlier request from ending the
        // wait or deciding the return value.
        isAdLoaded = false;
        isLoading = false;
        isAdCanceled = false;
        attemptToLoadAd(key);
        while (isLoading) Utility.sleepThread(500);
        // Registers only on success; returnFromAd and onRewardedVideoAdClose remove the instance
        // again.
        if (isAdLoaded) ExtensionManager.listeners.add(this);
        return isAdLoaded;
    }

    /**
     * Called from onAdLoaded right after the loaded ad is stored, so the callbacks are in place
     * before showAd can run.
     */
    private void setListener(RewardedAd rewardedVideoAd) {
        rewardedVideoAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                // Called when a click is recorded for an ad.
                super.onAdClicked();
                AdManager.logAdClickedEvent(AdManager.REWARDED_CLICKED, getCacheDurationTimeInSeconds(), networkName, spot);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad fails to show.
                d("onRewardedAdFailedToShow()");
                // A failed show takes the same path as a close, so the caller still receives the
                // return and skip events.
                onRewardedVideoAdClose();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                d("onRewardedVideoAdClosed()");
                AdManager.unmuteSound((Context) ExtensionManager.context);
                onRewardedVideoAdClose();
            }

            @Override
            public void onAdImpression() {
                d("onRewardedVideoAdOpened()");
                AdManager.muteSound((Context) ExtensionManager.context);
                onAdShown1();
            }
        });
    }


    public static void d(String logMessage) {
        Debug.print("AdmobVideoAd >>> " + logMessage);
    }

    /**
     * isLoading is set before anything else so cacheAd's loop cannot finish before the load has
     * even been posted.
     */
    private void attemptToLoadAd(String key) {
        isLoading = true;
        AdmobInitHelper.init();
        if (!isInitialized) {
            extras = new Bundle();
            // Without age consent the request limits ad content to the G rating.
            if (!ExtensionManager.userAgeConsent) {
                extras.putString("max_ad_content_rating", "G");
            }
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
            isInitialized = true;
        }

        // Blocks this thread, polling every 500 ms, until AdmobInitHelper reports that the SDK has
        // started.
        while (!AdmobInitHelper.isInitialized) {
            Utility.sleepThread(500);
        }

        ((Activity) ExtensionManager.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    d("Admob initialization status " + AdmobInitHelper.isInitialized);
                    // Paired with setCacheAdEndTime in onAdLoaded, so
                    // getCacheDurationTimeInSeconds measures the load time.
                    setCacheAdStartTime();
                    RewardedAd.load((Context) ExtensionManager.context, key, adRequest, new RewardedAdLoadCallback() {
                        @Override
                        public void onAdLoaded(RewardedAd rewardedInterstitialAd) {
                            // Called when a rewarded ad is loaded.
                            setCacheAdEndTime();
                            rewardedVideoAd = rewardedInterstitialAd;
                            d("onRewardedVideoAdLoaded()");
                            onAdLoaded1();
                            setListener(rewardedVideoAd);
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            setFailureCode(loadAdError.getCode());
                            setFailureReason(loadAdError.getMessage());
                            d("onRewardedVideoAdFailedToLoad " + loadAdError.getMessage());
                            onAdFailedToLoad1();
                            rewardedVideoAd = null;
                        }
                    });
                } catch (Exception e) {
                    // An exception from the load call counts as a failure, which clears isLoading
                    // and ends cacheAd's wait.
                    e.printStackTrace();
                    onAdFailedToLoad1();
                }
            }
        });
    }

    /**
     * Does nothing when no ad is loaded. Clearing isAdShown first means isShown reports only on
     * this showing.
     */
    public void showAd(String loc) {
        isAdShown = false;
        if (rewardedVideoAd != null) {
            EventLogger.logEvent("RI_AdmobVideoAd_showAd_" + spot);
           d("rewardedVideo mediation network: " + rewardedVideoAd.getResponseInfo().getMediationAdapterClassName());
            rewardedVideoAd.show((Activity) ExtensionManager.context, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem item) {
                    // The reward arrives before dismissal, so isRewarded is already true when the
                    // close path checks it and skipUser is not called.
                    rewardUser();
                }
            });
        }
    }

    public void returnFromAd() {
        ExtensionManager.listeners.remove(this);
        isAdLoaded = false;
        if (!isAdCanceled) {
            EventLogger.logEvent("RI_AdmobVideoAd_returnFromAd_" + spot);
            d("onReturnFromAd");
            AdManager.onReturnFromAdEvent();
        }
    }

    public void adShown() {
        AdManager.onAdShownEvent();
    }

    /**
     * Sleeps a fixed 8 seconds, then reports whether an impression was recorded in that time.
     */
    public boolean isShown() {
        Utility.sleepThread(8000);
        return isAdShown;
    }

    public void cancelAd() {
        EventLogger.logEvent("RI_AdmobVideoAd_cancelAd_" + spot);
        // Ends any wait in cacheAd and suppresses onReturnFromAdEvent for closes until the next cacheAd.
        isAdCanceled = true;
        isLoading = false;
    }


    public void onAdShown1() {
        isAdShown = true;
        adShown();
    }

    private void onRewardedVideoAdClose() {
        ExtensionManager.listeners.remove(this);
        isAdLoaded = false;
        if (!isAdCanceled) {
            AdManager.onReturnFromAdEvent();
        }
        if (!isRewarded) {
            d("Skipping User");
            skipUser();
        }
    }

    public void onAdClosed1() {
        returnFromAd();
    }


    private void onClickAd1() {
        d("admobVideo ad click");
    }


    public void onAdFailedToLoad1() {
        EventLogger.logEvent("RI_AdmobVideoAd_onAdFailedToLoad1_" + spot);
        d("admobVideo ad failed to load");
        isLoading = false;
    }

    /**
     * isRewarded is cleared per loaded ad so a reward from an earlier ad cannot suppress skipUser
     * for this one.
     */
    public void onAdLoaded1() {
        isRewarded = false;
        EventLogger.logEvent("RI_AdmobVideoAd_onAdLoaded1_" + spot);
        d("admobVideo ad loaded");
        isAdLoaded = true;
        isLoading = false;
    }

    public void rewardUser() {
        isRewarded = true;
        AdManager.rewardUser(this);
    }

    @Override
    public void skipUser() {
        AdManager.onSkipUserEvent();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object data) {
    }

    @Override
    public void onPause(Object param) {
    }

    @Override
    public void onResume(Object param) {
    }

    @Override
    public void onBackKey(Object param) {
    }

    @Override
    public void onExit(Object param) {
    }

    @Override
    public void onFocusChanged(boolean focused) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

}
