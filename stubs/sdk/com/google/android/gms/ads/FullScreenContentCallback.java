/* Stand-in for the Google Mobile Ads SDK's FullScreenContentCallback (interstitial and rewarded events). */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback
{
    public void onAdClicked() {}

    public void onAdImpression() {}

    public void onAdShowedFullScreenContent() {}

    public void onAdFailedToShowFullScreenContent(AdError adError) {}

    public void onAdDismissedFullScreenContent() {}
}
