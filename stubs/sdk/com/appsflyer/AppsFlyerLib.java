/*
 * Stand-in for AppsFlyer's AppsFlyerLib. Events are dropped, nothing is sent; with no attribution
 * server, start() ends with onConversionDataFail as an offline start does.
 */
package com.appsflyer;

import android.content.Context;

import java.util.Map;

public class AppsFlyerLib
{
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private AppsFlyerConversionListener conversionListener;

    private AppsFlyerLib() {}

    public static AppsFlyerLib getInstance()
    {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context)
    {
        conversionListener = listener;
        return this;
    }

    public void start(Context context)
    {
        if (conversionListener != null)
        {
            conversionListener.onConversionDataFail("No attribution server");
        }
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues)
    {
    }

    public void validateAndLogInAppPurchase(Context context, String publicKey, String signature, String purchaseData, String price, String currency, Map<String, String> additionalParameters)
    {
    }
}
