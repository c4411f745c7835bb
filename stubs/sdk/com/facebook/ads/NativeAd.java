/*
 * Stand-in for the Facebook Audience Network SDK's NativeAd: loads at once with no media, no
 * advertiser name and no call to action. No network is reached.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd implements Ad
{
    public interface NativeLoadAdConfig
    {
    }

    public final class NativeAdLoadConfigBuilder
    {
        private NativeAdListener listener;

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener)
        {
            this.listener = listener;
            return this;
        }

        public NativeLoadAdConfig build()
        {
            return new LoadConfig(listener);
        }
    }

    private static final class LoadConfig implements NativeLoadAdConfig
    {
        final NativeAdListener listener;

        LoadConfig(NativeAdListener listener) { this.listener = listener; }
    }

    private final String placementId;
    private NativeAdListener listener;

    public NativeAd(Context context, String placementId)
    {
        this.placementId = placementId;
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig()
    {
        return new NativeAdLoadConfigBuilder();
    }

    public void loadAd(NativeLoadAdConfig config)
    {
        listener = ((LoadConfig) config).listener;
        if (listener != null)
        {
            listener.onMediaDownloaded(this);
            listener.onAdLoaded(this);
        }
    }

    public String getAdvertiserName() { return ""; }

    public boolean hasCallToAction() { return false; }

    public String getAdCallToAction() { return ""; }

    /** Views register for clicks; the stand-in shows nothing of its own, so no click ever comes. */
    public void registerViewForInteraction(View adView, MediaView mediaView, MediaView adIconView, List<View> clickableViews)
    {
        if (listener != null)
        {
            listener.onLoggingImpression(this);
        }
    }

    public String getPlacementId() { return placementId; }

    public void destroy()
    {
        listener = null;
    }
}
