/*
 * Wraps Chartboost rewarded video as a VideoAd and also receives app lifecycle events. cacheAd
 * blocks its caller: it checks the Chartboost ids, posts the caching request and
 * Chartboost.onCreate to the UI thread, then polls every 500 ms until the static isInitialized
 * flag turns true before asking Chartboost whether a video is ready. Each lifecycle callback is
 * forwarded to Chartboost only while isInitialized is true. showAd requests the video and starts a
 * watchdog thread that brings the app's own activity back to the front after the timeout unless
 * willShowAd has been set true.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.chartboost.sdk.Chartboost;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.LifeCycleEventListener;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.VideoAd;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONException;

public class ChartboostVideoAd extends VideoAd implements LifeCycleEventListener {
    /**
     * isLoading is set by cacheAd and cleared by cancelAd and handleAdFailedToLoad; isShown is
     * reset by showAd.
     */
    public boolean isLoading = false, isShown;
    /**
     * Holds the last spot whose rewarded video Chartboost confirmed as cached.
     */
    String adSpot = null;
    String location = "Default";//Chartboost Location
    private String spot = "";
    /**
     * Overwritten by every constructor call, so getInstance returns the most recently created
     * object.
     */
    private static ChartboostVideoAd instance;

    /**
     * Gates the wait loop in cacheAd and every call that forwards a lifecycle event to Chartboost.
     */
    public static boolean isInitialized;
    // to check if the ad will be shown or not
    public static boolean willShowAd = false;

    public ChartboostVideoAd() {
        instance = this;
    }

    public static void _init() {
        logDebug("Chartboost video ad init");
        // With willShowAd false, the watchdog started by showAd will refocus the app unless the
        // flag turns true before the timeout.
        willShowAd = false;
        ExtensionManager.listeners.add(ChartboostVideoAd.getInstance());///add video ad to life cycle listener broadcaster
    }

    static void logDebug(String logMessage) {
        Debug.print("ChartboostVideoAd.java: " + logMessage);
    }

    /**
     * When no object exists, a new one is created; its constructor stores it in instance, so later
     * calls return that same object.
     */
    public static ChartboostVideoAd getInstance() {
        if (instance == null)
            return new ChartboostVideoAd();
        return instance;
    }

    @Override
    public void rewardUser() {
        logDebug("rewardUser()");
        // Passes this object so AdManager knows which ad earned the reward.
        AdManager.rewardUser(ChartboostVideoAd.this);
    }

    @Override
    public void skipUser() {
        logDebug("skipUser()");
        AdManager.onSkipUserEvent();
    }

    @Override
    public boolean cacheAd(final String spot , String level) throws JSONException {
        this.spot = spot;
        // Chartboost setup runs before the id checks, so it happens even when cacheAd returns
        // false.
        ChartboostAd.setupChartBoost();
        logDebug("cacheAd(" + spot + ")");
        isLoading = true;
        if (ExtensionManager.idsDictionary.get("chartboost_app_id") == null) {
            logDebug("chartboostVideo_key not found");
            return false;
        }
        if (ExtensionManager.idsDictionary.get("chartboost_signature") == null) {
            logDebug("chartboostVideo_signature not found");
            return false;
        }
        // Cleared before posting the UI work, so the loop below waits for the flag to be set true
        // again for this request.
        isInitialized = false;
        Utility.runOnUIThread(new Runnable() {@Override public void run() {
                setCacheAdStartTime();
                Chartboost.cacheRewardedVideo(spot);
            Chartboost.onCreate((Activity) ExtensionManager.context);
                }
            });
        // Polls every 500 ms with no upper bound on the wait.
        while (!isInitialized)
            Utility.sleepThread(500);

        // Success is judged only by Chartboost after the wait; the end time is recorded only here,
        // so cache duration covers successful caches only.
        if (Chartboost.hasRewardedVideo(spot)) {
            setCacheAdEndTime();
            adSpot = spot;
            return true;
        } else {
            logDebug("Chartboost failed to cache Ad");
            return false;
        }
    }

    /**
     * showAd does not block: the watchdog thread sleeps SHOW_AD_TIMEOUT_MS and then relaunches the
     * app's launch intent with REORDER_TO_FRONT, which brings the existing activity forward
     * instead of starting a new one.
     */
    @Override
    public void showAd(String spot) {
        logDebug("showAd()");
        isShown = false;
        Chartboost.showRewardedVideo(spot);
        new Thread(new Runnable() {
            public void run() {
                Utility.sleepThread(ExtensionManager.SHOW_AD_TIMEOUT_MS);
                if (!willShowAd){
                    String mPackageName = ((Context) ExtensionManager.context).getPackageName();
                    Intent focusIntent = ((Context) ExtensionManager.context).getPackageManager().getLaunchIntentForPackage(mPackageName);
                    focusIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    ((Activity) ExtensionManager.context).startActivity(focusIntent);
                }
            }
        }).start();
    }

    @Override
    public void adShown() {
        logDebug("adShown()");
    }

    @Override
    public void returnFromAd() {
        logDebug("returnFromAd()");
    }

    /**
     * Returns true without consulting the isShown field.
     */
    @Override
    public boolean isShown() {
        logDebug("isShown()");
        return true;
    }

    @Override
    public void cancelAd() {
        logDebug("cancelAd()");
        isLoading = false;
    }

    void handleAdFailedToLoad() {
        logDebug("chartboost video ad failed to load");
        isLoading = false;
    }

    /**
     * This and the other forwarding callbacks below do nothing until isInitialized is true.
     */
    @Override
    public void onPause(Object context) {
        logDebug("onPause()");
        if(isInitialized)
        Chartboost.onPause(((Activity) ExtensionManager.context));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object data) {

    }

    @Override
    public void onResume(Object context) {
        logDebug("onResume()");
        if(isInitialized)
            Chartboost.onResume(((Activity) ExtensionManager.context));
    }

    @Override
    public void onBackKey(Object context) {
        if (!isInitialized)
            return;
        logDebug("onBackKey()");
        Chartboost.onBackPressed();
    }

    @Override
    public void onExit(Object context) {
        if (!isInitialized)
            return;
        logDebug("onExit()");
        Chartboost.onDestroy((Activity) ExtensionManager.context);
    }

    @Override
    public void onStart() {
        if (!isInitialized)
            return;
                logDebug("onStart()");
                Chartboost.onStart((Activity) ExtensionManager.context);
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {

    }

    @Override
    public void onStop() {
        logDebug("onStop()");
        if(isInitialized)
            Chartboost.onStop((Activity) ExtensionManager.context);
    }

    /**
     * The click event carries the cache duration measured between setCacheAdStartTime and
     * setCacheAdEndTime in cacheAd.
     */
    public void adClicked(String location) {
        AdManager.logAdClickedEvent(AdManager.REWARDED_CLICKED, getCacheDurationTimeInSeconds(), networkName, location);
    }


}
