/*
 * Starts the Google Mobile Ads SDK at most once per reset of its statics. It applies an
 * under-age-of-consent tag taken from ExtensionManager.userAgeConsent before initializing. The
 * public isInitialized flag becomes true only in the SDK completion callback, and callers can poll
 * it.
 */
package com.taltavik.riextensions.admanager.implementations.utils;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.taltavik.riextensions.EventLogger;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.implementations.AdmobAd;
import com.taltavik.riextensions.utilities.Debug;

/**
 * initialize every ad once
 */
public class AdmobInitHelper  {
    public static boolean isInitialized;

    /**
     * Set on the first init call and never cleared here except by _initStatics, so later calls
     * only log.
     */
    private static boolean alreadyCalled;
    public static void _initStatics() {
        isInitialized = false;
        alreadyCalled = false;
    }


    public static synchronized void init(){
        if(!alreadyCalled){
            alreadyCalled = true;

            RequestConfiguration requestConfiguration = MobileAds.getRequestConfiguration();
            // A true userAgeConsent sets the tag to 0, not under age of consent; false sets it to
            // 1, under age. The configuration is stored before initialize so the SDK starts with
            // it.
            if(ExtensionManager.userAgeConsent){
                requestConfiguration = requestConfiguration.toBuilder().setTagForUnderAgeOfConsent(0).build();
            }
            else{
                requestConfiguration = requestConfiguration.toBuilder().setTagForUnderAgeOfConsent(1).build();
            }
            MobileAds.setRequestConfiguration(requestConfiguration);

            EventLogger.logEvent("RI_AdmobInitHelper_init");
            MobileAds.initialize((Context) ExtensionManager.context, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    EventLogger.logEvent("RI_AdmobInitHelper_onInitializationComplete");
                    // Written on the SDK callback thread; it is not volatile, so readers on other
                    // threads rely on later synchronization to see it.
                    isInitialized = true;
                    AdmobAd.d("Initialization Complete....");
                }
            });
        }
        else{
            Debug.print("Init Already Called");
        }
    }
}
