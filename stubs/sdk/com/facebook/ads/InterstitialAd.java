/*
 * Stand-in for the Facebook Audience Network SDK's InterstitialAd: loads at once, and a show runs
 * the callbacks a real ad runs (displayed, impression, dismissed) right away. No network is reached.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad
{
    public interface InterstitialLoadAdConfig
    {
    }

    public final class InterstitialAdLoadConfigBuilder
    {
        private InterstitialAdListener listener;

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener)
        {
            this.listener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build()
        {
            return new LoadConfig(listener);
        }
    }

    private static final class LoadConfig implements InterstitialLoadAdConfig
    {
        final InterstitialAdListener listener;

        LoadConfig(InterstitialAdListener listener) { this.listener = listener; }
    }

    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId)
    {
        this.placementId = placementId;
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig()
    {
        return new InterstitialAdLoadConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config)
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
        // All three callbacks run inside show, before it returns true, so the ad counts as
        // dismissed at once; with the library, dismissal comes only when the user closes the ad.
        if (listener != null)
        {
            listener.onInterstitialDisplayed(this);
            listener.onLoggingImpression(this);
            listener.onInterstitialDismissed(this);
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
