/* Stand-in for the Google Mobile Ads SDK's MobileAds: initializes at once, keeps the request configuration. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds
{
    private static RequestConfiguration requestConfiguration = RequestConfiguration.unspecified();

    private MobileAds() {}

    public static RequestConfiguration getRequestConfiguration() { return requestConfiguration; }

    public static void setRequestConfiguration(RequestConfiguration configuration) { requestConfiguration = configuration; }

    public static void initialize(Context context, OnInitializationCompleteListener listener)
    {
        if (listener != null)
        {
            listener.onInitializationComplete(new InitializationStatus() {});
        }
    }
}
