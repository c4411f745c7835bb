/*
 * Stand-in for the Google Mobile Ads SDK's RewardedAd: loads at once, and a show runs the
 * callbacks a watched-through ad runs (shown, impression, reward earned, dismissed) right away.
 * No network is reached.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

public class RewardedAd
{
    private FullScreenContentCallback callback;

    private RewardedAd() {}

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback loadCallback)
    {
        loadCallback.onAdLoaded(new RewardedAd());
    }

    public ResponseInfo getResponseInfo() { return new ResponseInfo(); }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) { this.callback = callback; }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener)
    {
        if (callback != null)
        {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
        }
        if (rewardListener != null)
        {
            rewardListener.onUserEarnedReward(new RewardItem() {});
        }
        if (callback != null)
        {
            callback.onAdDismissedFullScreenContent();
        }
    }
}
