/*
 * Stand-in for the Facebook Audience Network SDK's RewardedVideoAd: loads at once, and a show runs
 * the callbacks a watched-through video runs (impression, completed, closed) right away. No network
 * is reached.
 */
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd implements Ad
{
    public interface RewardedVideoLoadAdConfig
    {
    }

    public final class RewardedVideoAdLoadConfigBuilder
    {
        private RewardedVideoAdListener listener;

        public RewardedVideoAdLoadConfigBuilder withAdListener(RewardedVideoAdListener listener)
        {
            this.listener = listener;
            return this;
        }

        public RewardedVideoLoadAdConfig build()
        {
            return new LoadConfig(listener);
        }
    }

    private static final class LoadConfig implements RewardedVideoLoadAdConfig
    {
        final RewardedVideoAdListener listener;

        LoadConfig(RewardedVideoAdListener listener) { this.listener = listener; }
    }

    private final String placementId;
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context, String placementId)
    {
        this.placementId = placementId;
    }

    public RewardedVideoAdLoadConfigBuilder buildLoadAdConfig()
    {
        return new RewardedVideoAdLoadConfigBuilder();
    }

    public void loadAd(RewardedVideoLoadAdConfig config)
    {
        listener = ((LoadConfig) config).listener;
        loaded = true;
        if (listener != null)
        {
            listener.onAdLoaded(this);
        }
    }

    public boolean isAdLoaded() { return loaded; }

    public boolean show()
    {
        if (!loaded)
        {
            return false;
        }
        loaded = false;
        if (listener != null)
        {
            listener.onLoggingImpression(this);
            listener.onRewardedVideoCompleted();
            listener.onRewardedVideoClosed();
        }
        return true;
    }

    public String getPlacementId() { return placementId; }

    public void destroy()
    {
        loaded = false;
        listener = null;
    }
}
