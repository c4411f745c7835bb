/*
 * Optional Flurry Config layer that overwrites values already present in RemoteConfig's parameter
 * store. Unless Flurry is the configured provider, init just reports success. Otherwise it resets
 * Flurry's state, registers a listener and requests a fetch, and it reports "FlurryRC" successful
 * without waiting for the result. A successful fetch triggers activation, and the activation
 * callback merges Flurry's values, sets isFetchComplete, applies configs and notifies the
 * listener. No-change and error callbacks apply configs and notify with the current values only.
 * getString and parseRemoteConfigData both depend on isFetchComplete.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig;

import com.flurry.android.FlurryConfig;
import com.flurry.android.FlurryConfigListener;
import com.taltavik.riextensions.ExtensionConstants;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.firebase.RemoteDataManager;
import com.taltavik.riextensions.utilities.Utility;

import java.util.Set;

public class FlurryRemoteConfig {
    private static FlurryConfig flurryConfig;
    /**
     * Set to true only in onActivateComplete; the no-change and error callbacks leave it false.
     */
    private static boolean isFetchComplete;
    private static FlurryConfigListener listener;
    private static long startTime;

    public static void init() {
        try {
            isFetchComplete = false;
            if (!AppInitializeConfig.getInstance().checkRemoteConfigProvider(ExtensionConstants.REMOTE_CONFIG.SOURCE_FLURRY)) {
                InitTracker.onModuleInitSuccessful("FlurryRC");
                return;
            }
            flurryConfig = FlurryConfig.getInstance();

            flurryConfig.resetState();

            listener = new FlurryConfigListener() {
                @Override
                public void onFetchSuccess() {
                    // The activation result arrives later in onActivateComplete.
                    flurryConfig.activateConfig();
                }

                @Override
                public void onFetchNoChange() {
                    RemoteConfig.mInitializeConfigs();
                    RemoteConfig.mOnRemoteConfigInitialized();
                }

                @Override
                public void onFetchError(boolean b) {
                    RemoteConfig.mInitializeConfigs();
                    RemoteConfig.mOnRemoteConfigInitialized();
                }

                @Override
                public void onActivateComplete(boolean b) {
                    System.out.println("<<FireBaseRemoteConfig>> Flurry fetch complete "+(System.currentTimeMillis()-startTime));
                    isFetchComplete = true;
                    // Only keys already in the store are updated, each falling back to its current
                    // value. For example, a stored "adInterval" of "60" becomes "30" if Flurry
                    // sends "30", and stays "60" if Flurry lacks it.
                    for (Object key : RemoteConfig.remoteConfigParameters.getAllKeys()) {
                        String rc =  RemoteConfig.remoteConfigParameters.get(key.toString()).toString();
                        String value =  flurryConfig.getString(key.toString(), rc); //current value as default

                        RemoteConfig.remoteConfigParameters.put(key.toString(), value);

                    }
                    RemoteConfig.mInitializeConfigs();
                    RemoteConfig.mOnRemoteConfigInitialized();
                }
            };

            flurryConfig.registerListener(listener);
            flurryConfig.fetchConfig();
            startTime = System.currentTimeMillis();



            // Reported as soon as the fetch has been requested, not when it completes.
            InitTracker.onModuleInitSuccessful("FlurryRC");
        } catch (Exception e) {
            e.printStackTrace();

            // Even when setup throws, configs are applied and the listener is notified, so code
            // waiting on the initialized callback still gets it.
            RemoteConfig.mInitializeConfigs();
            RemoteConfig.mOnRemoteConfigInitialized();
            InitTracker.onModuleFailedToInit("FlurryRC");
        }
    }


    public static void fetchConfig() {
        try {
            // Relies on init having set flurryConfig; any exception is printed and ignored.
            if (!AppInitializeConfig.getInstance().checkRemoteConfigProvider(ExtensionConstants.REMOTE_CONFIG.SOURCE_FLURRY)) return;
            flurryConfig.fetchConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getString(String key) {
        // Returns null when init skipped Flurry or activation hasn't finished.
        if (flurryConfig == null || !isFetchComplete)
            return null;

        return flurryConfig.getString(key, null);
    }

    public static void parseRemoteConfigData(Set<String> keys) {
        // Blocks the calling thread, polling every 100 ms, and returns only after
        // onActivateComplete has set isFetchComplete.
        while (!isFetchComplete) {
            Utility.sleepThread(100);
        }

        RemoteDataManager.parseRemoteData(keys, RemoteDataManager.remoteDataProviders.flurry);
    }

}
