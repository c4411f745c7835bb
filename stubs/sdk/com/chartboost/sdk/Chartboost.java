/*
 * Stand-in for the Chartboost SDK. Caching succeeds at once, and a show runs the delegate
 * callbacks a real ad runs (display, then close and dismiss; for a rewarded video also the
 * completion) right away. No network is reached.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;

import com.chartboost.sdk.Libraries.CBLogging;

import java.util.HashSet;
import java.util.Set;

public final class Chartboost
{
    public enum CBPIDataUseConsent { UNKNOWN, NO_BEHAVIORAL, YES_BEHAVIORAL }

    private static ChartboostDelegate delegate;
    private static final Set<String> cachedRewardedVideos = new HashSet<>();

    private Chartboost() {}

    /**
     * Does nothing in this stub; the library starts its session with these ids here.
     */
    public static void startWithAppId(Activity activity, String appId, String appSignature) {}

    public static void setPIDataUseConsent(Context context, CBPIDataUseConsent consent) {}

    public static void setLoggingLevel(CBLogging.Level level) {}

    public static void setAutoCacheAds(boolean autoCacheAds) {}

    public static void setDelegate(ChartboostDelegate chartboostDelegate)
    {
        delegate = chartboostDelegate;
    }

    public static void onCreate(Activity activity) {}

    public static void onStart(Activity activity) {}

    public static void onResume(Activity activity) {}

    public static void onPause(Activity activity) {}

    public static void onStop(Activity activity) {}

    public static void onDestroy(Activity activity) {}

    /** No Chartboost view is ever on screen, so back is never taken. */
    public static boolean onBackPressed()
    {
        return false;
    }

    /**
     * No load ever fails in this stub: didFailToLoadInterstitial is never called, while the
     * library calls it on network or inventory errors.
     */
    public static void cacheInterstitial(String location)
    {
        if (delegate != null && delegate.shouldRequestInterstitial(location))
        {
            delegate.didCacheInterstitial(location);
        }
    }

    public static void showInterstitial(String location)
    {
        if (delegate != null && delegate.shouldDisplayInterstitial(location))
        {
            delegate.didDisplayInterstitial(location);
            delegate.didCloseInterstitial(location);
            delegate.didDismissInterstitial(location);
        }
    }

    public static void cacheRewardedVideo(String location)
    {
        synchronized (cachedRewardedVideos)
        {
            cachedRewardedVideos.add(location);
        }
        if (delegate != null)
        {
            delegate.didCacheRewardedVideo(location);
        }
    }

    public static boolean hasRewardedVideo(String location)
    {
        synchronized (cachedRewardedVideos)
        {
            return cachedRewardedVideos.contains(location);
        }
    }

    /**
     * Unlike the library, the video plays even when none was cached, and the completion always
     * grants a reward of 1.
     */
    public static void showRewardedVideo(String location)
    {
        synchronized (cachedRewardedVideos)
        {
            cachedRewardedVideos.remove(location);
        }
        if (delegate != null && delegate.shouldDisplayRewardedVideo(location))
        {
            delegate.willDisplayVideo(location);
            delegate.didDisplayRewardedVideo(location);
            delegate.didCompleteRewardedVideo(location, 1);
            delegate.didCloseRewardedVideo(location);
            delegate.didDismissRewardedVideo(location);
        }
    }
}
