/*
 * Receives Chartboost SDK callbacks and routes them to the wrapper objects. Interstitial events
 * find the ChartboostAd registered under the callback's location in ChartboostAd.adInstanceList.
 * Dismiss and display events with no registered instance go straight to AdManager. Rewarded-video
 * events go to the ChartboostVideoAd singleton and AdManager, muting sound on display and unmuting
 * on dismiss, close and completion. Most handlers catch exceptions so they do not propagate back
 * into the SDK.
 */
package com.taltavik.riextensions.admanager.implementations.utils;

import android.content.Context;

import com.chartboost.sdk.Model.CBError;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.implementations.ChartboostAd;
import com.taltavik.riextensions.admanager.implementations.ChartboostVideoAd;
import com.taltavik.riextensions.utilities.Debug;

public class ChartboostDelegate extends com.chartboost.sdk.ChartboostDelegate {

    private static void log(String msg) {
        Debug.print("<<ChartboostAd>> " + msg);
    }



    /**
     * Only the list itself is null-checked; an unregistered location makes the cast call throw,
     * and the catch turns that into a log line.
     */
    @Override
    public void didCacheInterstitial(String location) {
        try {
            super.didCacheInterstitial(location);
            if ((ChartboostAd.adInstanceList != null))
                ((ChartboostAd) ChartboostAd.adInstanceList.get(location)).onAdLoaded();

            log("did cache intersitial1");
        } catch (Throwable e) {
            log("Exception in caching...");
        }
    }


    @Override
    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
        try {
            super.didFailToLoadInterstitial(location, error);


            // Only these four errors are forwarded to the instance; any other error passes to
            // super and is otherwise ignored. compareTo returning 0 means the same enum constant.
            if (error.compareTo(CBError.CBImpressionError.INVALID_LOCATION) == 0 ||
                    error.compareTo(CBError.CBImpressionError.NO_AD_FOUND) == 0 ||
                    error.compareTo(CBError.CBImpressionError.ASSETS_DOWNLOAD_FAILURE) == 0 ||
                    error.compareTo(CBError.CBImpressionError.NETWORK_FAILURE) == 0) {

                if ((ChartboostAd.adInstanceList != null) && (location != null) && (ChartboostAd.adInstanceList.get(location) != null)) {
                    // Code is the enum position and reason is the constant's name, for example
                    // NO_AD_FOUND gives reason "NO_AD_FOUND".
                    int failureCode = error.ordinal();
                    String failureReason = error.name();
                    ((ChartboostAd) ChartboostAd.adInstanceList.get(location)).onFailedToLoad(failureCode, failureReason);
                }

                log("did failed to load interstitials for spot= " + location + " error = " + error.toString());
            }
        } catch (Throwable e) {
            log("Exception in didFailToLoadInterstitial...");
        }
    }


    @Override
    public void didDismissInterstitial(String location) {
        try {
            super.didDismissInterstitial(location);
            // With no instance for this location, the return is still reported so AdManager does
            // not keep waiting.
            if ((ChartboostAd.adInstanceList != null) && (ChartboostAd.adInstanceList.get(location) != null)) {
                ((ChartboostAd) ChartboostAd.adInstanceList.get(location)).onAdClosed();
            }
            else {
                AdManager.onReturnFromAdEvent();
            }
        } catch (Throwable e) {
            log("Exception in didDismissInterstitial...");
        }

        log("Did dismiss Interstitial for spot = " + location);
    }


    /**
     * Only logs; ad closing is handled in didDismissInterstitial.
     */
    @Override
    public void didCloseInterstitial(String location) {
        try {
            super.didCloseInterstitial(location);
        } catch (Exception e) {
            e.printStackTrace();
        }

        log("Did close Interstitial for spot = " + location);
    }


    @Override
    public void didClickInterstitial(String location) {
        try {

            super.didClickInterstitial(location);
            if ((ChartboostAd.adInstanceList != null) && (ChartboostAd.adInstanceList.get(location) != null)) {
                ((ChartboostAd) ChartboostAd.adInstanceList.get(location)).onAdClicked(location);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void didDisplayInterstitial(String location) {
        try {
            super.didDisplayInterstitial(location);
            if ((ChartboostAd.adInstanceList != null) && (ChartboostAd.adInstanceList.get(location) != null))
                ((ChartboostAd) ChartboostAd.adInstanceList.get(location)).onAdShown();
            else {
                // A display with no registered instance is reported to AdManager as a shown
                // event.
                AdManager.onAdShownEvent();
            }
            log("Did display interstitial for spot = " + location);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void didCacheInPlay(String location) {
        log("didCacheInPlay(" + location + ")");
    }


    @Override
    public void didCacheRewardedVideo(String location) {
        log("didCacheRewardedVideo(" + location + ")");
        // Also set on a failed rewarded load, so the flag marks that a rewarded cache attempt
        // finished, not that it succeeded.
        ChartboostVideoAd.isInitialized = true;
    }


    @Override
    public void didCacheMoreApps(String location) {
        log("didCacheMoreApps(" + location + ")");
    }


    /**
     * Returning true never blocks a display or request; these two hooks only log.
     */
    @Override
    public boolean shouldDisplayInterstitial(String location) {
        log("shouldDisplayInterstitial(" + location + ")");
        return true;
    }


    @Override
    public boolean shouldRequestInterstitial(String location) {
        log("shouldRequestInterstitial(" + location + ")");
        return true;
    }


    /**
     * Only unmutes; the return to AdManager is reported from didCloseRewardedVideo.
     */
    @Override
    public void didDismissRewardedVideo(String location) {
        AdManager.unmuteSound((Context) ExtensionManager.context);
        log("didDismissRewardedVideo(" + location + ")");
    }


    @Override
    public void didCloseRewardedVideo(String location) {
        log("didCloseRewardedVideo(" + location + ")");
        try {
            AdManager.unmuteSound((Context) ExtensionManager.context);
            // Close and completion both call adShown on the singleton; close also reports the
            // return to AdManager.
            ChartboostVideoAd.getInstance().adShown();
            AdManager.onReturnFromAdEvent();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void didClickRewardedVideo(String location) {
        log("didClickRewardedVideo(" + location + ")");
        try {
            ChartboostVideoAd.getInstance().adClicked(location);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void didCompleteRewardedVideo(String location, int reward) {
        log("didCompleteRewardedVideo(" + location + "," + reward + ")");
        try {
            AdManager.unmuteSound((Context) ExtensionManager.context);
            // The reward follows adShown, after sound is restored.
            ChartboostVideoAd.getInstance().adShown();
            ChartboostVideoAd.getInstance().rewardUser();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void didDisplayRewardedVideo(String location) {
        log("didDisplayRewardedVideo(" + location + ")");
        try {
            // Mutes for playback, marks the singleton as shown and tells AdManager the ad is on
            // screen.
            AdManager.muteSound((Context) ExtensionManager.context);
            ChartboostVideoAd.getInstance().isShown = true;
            AdManager.onAdShownEvent();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void didFailToLoadInPlay(String location, CBError.CBImpressionError error) {
        log("didFailToLoadInPlay(" + location + ")");
    }


    @Override
    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
        log("didFailToLoadRewardedVideo(" + location + "," + error.toString() + ")");
        ChartboostVideoAd.isInitialized = true;
    }


    @Override
    public void willDisplayVideo(String location) {
        log("willDisplayVideo(" + location + ")");
        // Static flag on ChartboostVideoAd, set before any video displays.
        ChartboostVideoAd.willShowAd = true;
    }


    @Override
    public void didFailToRecordClick(String location, CBError.CBClickError error) {
        log("didFailToRecordClick(" + location + ")");
    }


    @Override
    public void didClickMoreApps(String location) {
        log("didClickMoreApps(" + location + ")");
    }

    /**
     * Marks the singleton as shown before display starts and always allows the display.
     */
    @Override
    public boolean shouldDisplayRewardedVideo(String location) {
        log("shouldDisplayRewardedVideo(" + location + ")");
        try {
            ChartboostVideoAd.getInstance().isShown = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    @Override
    public boolean shouldDisplayMoreApps(String location) {
        log("shouldDisplayMoreApps(" + location + ")");
        return true;
    }
}
