/* Stand-in for the Google Mobile Ads SDK's AdLoadCallback, base of the full-screen load callbacks. */
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT>
{
    public void onAdLoaded(AdT ad) {}

    public void onAdFailedToLoad(LoadAdError loadAdError) {}
}
