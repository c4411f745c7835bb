/*
 * Starts the Unity Ads SDK once, using the "unity_key" entry of idsDictionary. Both Unity ad
 * wrappers call init and then poll the public isInitialized flag in 500 ms steps. Only the SDK
 * completion callback sets that flag. A failed start clears alreadyCalled so a later init call can
 * try again.
 */
package com.taltavik.riextensions.admanager.implementations.utils;

import android.app.Activity;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Debug;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

/**
 * initialize every ad once
 */
public class UnityInitHelper {
    /**
     * Read by the cacheAd loops; written on the SDK callback thread.
     */
    public static boolean isInitialized;

    private static boolean alreadyCalled;
    public static void _initStatics() {
        isInitialized = false;
        alreadyCalled = false;
    }


    public static synchronized void init(){
        if(!alreadyCalled){
            // Set before initialize, so only the first call starts the SDK. A failed start or
            // _initStatics allows another start.
            alreadyCalled = true;
            // Casts the context to Activity; the third argument turns test mode off.
            UnityAds.initialize((Activity) ExtensionManager.context, (String)ExtensionManager.idsDictionary.get("unity_key"), false,  new IUnityAdsInitializationListener() {
                @Override
                public void onInitializationComplete() {
                    isInitialized = true;
                }

                @Override
                public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
                    Debug.print("Unity init failed: " + error + " " + message);
                    // Locks the same class monitor as init, so this reset cannot interleave with
                    // another init's check and set.
                    synchronized (UnityInitHelper.class) {
                        alreadyCalled = false;
                    }
                }
            });
        }
        else{
            Debug.print("Init Already Called");
        }
    }
}
