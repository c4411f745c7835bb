/*
 * Starts the Meta Audience Network SDK, keeping no state of its own: each call asks the SDK
 * whether it is initialized. An instance of this class is the init listener, which only logs the
 * result.
 */
package com.taltavik.riextensions.admanager.implementations.utils;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;
import com.taltavik.riextensions.EventLogger;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Debug;

/**
 * initialize every ad once
 */
public class AudienceNetworkInitializeHelper implements AudienceNetworkAds.InitListener {
    /**
     * Empty, since there are no statics to reset.
     */
    public static void _initStatics() {
    }
    public static boolean isInitialized() {
        return AudienceNetworkAds.isInitialized((Context) ExtensionManager.context);
    }


    public static synchronized void init(){
        // The guard is the SDK's own initialized state, so calls made before initialization
        // completes reach buildInitSettings again.
        if(!AudienceNetworkAds.isInitialized((Context) ExtensionManager.context)){
            EventLogger.logEvent("RI_AudienceNetworkInitializeHelper_init");

            AudienceNetworkAds
                    .buildInitSettings((Context) ExtensionManager.context)
                    .withInitListener(new AudienceNetworkInitializeHelper())
                    .initialize();

        }
        else{
            Debug.print("<<FacebookAd>>  AudienceNetwork already initialized");
        }
    }

    @Override
    public void onInitialized(AudienceNetworkAds.InitResult result) {
        EventLogger.logEvent("RI_AudienceNetworkInitializeHelper_onInitialized");
        Debug.print("<<FacebookAd>> Audience Network Initialization Result "+result.isSuccess());
    }
}
