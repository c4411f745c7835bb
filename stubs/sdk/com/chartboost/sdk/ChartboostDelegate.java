/* Stand-in for Chartboost's ChartboostDelegate: every callback does nothing and every should... answers true. */
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

public abstract class ChartboostDelegate
{
    public boolean shouldRequestInterstitial(String location) { return true; }

    public boolean shouldDisplayInterstitial(String location) { return true; }

    public void didCacheInterstitial(String location) {}

    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {}

    public void didDisplayInterstitial(String location) {}

    public void didDismissInterstitial(String location) {}

    public void didCloseInterstitial(String location) {}

    public void didClickInterstitial(String location) {}

    public boolean shouldDisplayRewardedVideo(String location) { return true; }

    public void didCacheRewardedVideo(String location) {}

    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {}

    public void willDisplayVideo(String location) {}

    public void didDisplayRewardedVideo(String location) {}

    public void didCompleteRewardedVideo(String location, int reward) {}

    public void didCloseRewardedVideo(String location) {}

    public void didDismissRewardedVideo(String location) {}

    public void didClickRewardedVideo(String location) {}

    public boolean shouldDisplayMoreApps(String location) { return true; }

    public void didCacheMoreApps(String location) {}

    public void didClickMoreApps(String location) {}

    public void didCacheInPlay(String location) {}

    public void didFailToLoadInPlay(String location, CBError.CBImpressionError error) {}

    public void didFailToRecordClick(String location, CBError.CBClickError error) {}
}
