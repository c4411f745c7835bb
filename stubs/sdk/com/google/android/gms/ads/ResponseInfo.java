/* Stand-in for the Google Mobile Ads SDK's ResponseInfo: names the adapter that served the ad. */
package com.google.android.gms.ads;

import com.google.ads.mediation.admob.AdMobAdapter;

public final class ResponseInfo
{
    public String getMediationAdapterClassName()
    {
        return AdMobAdapter.class.getName();
    }
}
