/*
 * Stand-in for the Google Mobile Ads SDK's banner AdView: an empty view that loads at once and
 * tells its AdListener it loaded and made an impression. No network is reached.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout
{
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context)
    {
        super(context);
    }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public void setAdSize(AdSize adSize) { this.adSize = adSize; }

    public void setAdListener(AdListener adListener) { this.adListener = adListener; }

    public void loadAd(AdRequest adRequest)
    {
        if (adListener != null)
        {
            adListener.onAdLoaded();
            adListener.onAdImpression();
        }
    }

    public void destroy()
    {
        adListener = null;
    }
}
