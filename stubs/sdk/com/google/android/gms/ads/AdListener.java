/* Stand-in for the Google Mobile Ads SDK's AdListener (banner events). */
package com.google.android.gms.ads;

public abstract class AdListener
{
    public void onAdLoaded() {}

    public void onAdFailedToLoad(LoadAdError loadAdError) {}

    public void onAdOpened() {}

    public void onAdClicked() {}

    public void onAdImpression() {}

    public void onAdClosed() {}
}
