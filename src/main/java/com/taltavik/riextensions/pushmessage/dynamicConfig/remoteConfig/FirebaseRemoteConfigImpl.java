/*
 * Loads Firebase Remote Config values and copies them into the shared RemoteConfig parameter
 * store. init drops Firebase's cached values when the app version name has changed. If Firebase is
 * the configured provider, it then clears previously stored config data and starts an asynchronous
 * fetch-and-activate. The completion callback does its work on a new thread, whether the fetch
 * succeeded or failed, then applies configs and notifies the listener. It reports the outcome to
 * InitTracker under "FirebaseRC", and it sets resultReceived so isReady can report that the fetch
 * has finished.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.taltavik.riextensions.ExtensionConstants;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.firebase.RemoteDataManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import java.util.Set;

public class FirebaseRemoteConfigImpl {

    /**
     * Assigned only by init, and every other method dereferences it, so none of them work before
     * init has run.
     */
    private static FirebaseRemoteConfig firebaseRemoteConfig;

    /**
     * Storage key for the app version name whose fetched values were last activated; comparing it
     * at startup decides whether Firebase's cache is reset.
     */
    private static final String LAST_CACHED_VERSION_NAME = "last_cached_version_name";
    /**
     * Means only that the fetch callback has fired, successful or not; init sets it back to false.
     */
    public static boolean resultReceived = false;

    public static void init() {
        resultReceived = false;

        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // After an app update the stored version name no longer matches, so values cached by the
        // older build are discarded before anything is read.
        if (!Storage.readData(LAST_CACHED_VERSION_NAME, "").equals(Utility.getAppVersionName())) {
            firebaseRemoteConfig.reset();
        }

        // When Firebase is not the configured provider, no fetch is made and the module reports
        // success at once, so init tracking isn't held up.
        if(AppInitializeConfig.getInstance().checkRemoteConfigProvider(ExtensionConstants.REMOTE_CONFIG.SOURCE_FIREBASE)) {
            //Removing old remote config data before fetching
            ServerSideRemoteConfig.removeAllConfigDataFromStorage(false);
            RemoteConfig.mRemoveAllDynamicDataFromStorage(false);

            fetchAndActivateConfigInternal();
        }else{
            InitTracker.onModuleInitSuccessful("FirebaseRC");
        }

    }


    private static void fetchAndActivateConfigInternal() {
        final long startTime = System.currentTimeMillis();
        // The defaults task is started but not awaited before the fetch begins.
        setDefaults();
        // This is an activity-scoped listener, so ExtensionManager.context must be an Activity;
        // Play Services removes such a listener when that activity stops.
        firebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener((Activity) ExtensionManager.context, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        // Set before the success check, so isReady turns true on failures too.
                        resultReceived = true;
                        if (task.isSuccessful()) {
                            // Parsing and applying run on a fresh thread rather than on the
                            // listener's callback thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        RemoteDataManager.parseRemoteData(getAllKeys(), RemoteDataManager.remoteDataProviders.firebase);
                                        for (String key : getAllKeys()) {
                                            // Each key has its own try, so one failing key doesn't
                                            // stop the others from being copied.
                                            try {
                                                RemoteConfig.remoteConfigParameters.put(key, getStringFromFirebaseRemoteConfig(key));
                                            } catch (Exception e) {
                                               e.printStackTrace();
                                            }

                                        }
                                        // Parameters must be filled before mInitializeConfigs
                                        // reads them, and the listener is notified only after they
                                        // are applied.
                                        RemoteConfig.mInitializeConfigs();
                                        RemoteConfig.mOnRemoteConfigInitialized();
                                        // fetchAndActivate yields true only when this call
                                        // activated newly fetched values, so the version is
                                        // recorded only in that case.
                                        boolean updated = task.getResult();
                                        if(updated){
                                            Storage.saveData(LAST_CACHED_VERSION_NAME, Utility.getAppVersionName());
                                        }
                                        log("Config params updated: " + updated+"Thread "+ Utility.isMainUIThread()+"Time = "+(System.currentTimeMillis()-startTime));
                                        InitTracker.onModuleInitSuccessful("FirebaseRC");
                                    } catch (Exception e) {
                                        // Any exception in parsing or applying marks the module as
                                        // failed, although the listener may already have been
                                        // notified.
                                        InitTracker.onModuleFailedToInit("FirebaseRC");
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        } else {
                            // On a failed fetch the listener hears about the failure first;
                            // configs are then applied from whatever the store already holds, and
                            // the module still reports success.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // If no listener has been registered yet, the failure
                                        // callback is skipped, while the initialized callback
                                        // still waits for one.
                                        if (RemoteConfig.configListener != null)
                                            RemoteConfig.configListener.onRemoteConfigFetchFailed();

                                        RemoteConfig.mInitializeConfigs();
                                        RemoteConfig.mOnRemoteConfigInitialized();
                                        InitTracker.onModuleInitSuccessful("FirebaseRC");
                                        log("Config params fetch failed: ");
                                    } catch (Exception e) {
                                        InitTracker.onModuleFailedToInit("FirebaseRC");
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }

                    }
                });
        // Logged right after the fetch is scheduled, before its result arrives.
        log("Waiting For fetch to complete");
    }



    private static  String getStringFromFirebaseRemoteConfig(String key){
        return firebaseRemoteConfig.getString(key);
    }

    private static void log(String message) {
        Debug.print("<<FireBaseRemoteConfig>> " + message);
    }

    private static void setDefaults() {
        // Uses the same XML resource that RemoteConfig reads into its own store, so both start
        // from the same defaults.
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
    }


    public static Set<String> getAllKeys() {
        return firebaseRemoteConfig.getKeysByPrefix("");
    }


    public static Set<String> getKeysByPrefix(String prefix) {
        return firebaseRemoteConfig.getKeysByPrefix(prefix);
    }


    public static String getString(String key) {
        // Values in RemoteConfig's store take precedence over Firebase. getParameterValue returns
        // null for missing or empty entries, so Firebase is consulted only then; for example a
        // stored "adInterval" of "30" wins over Firebase's value.
        String keyToCheckWithPlayFabSDK = RemoteConfig.getParameterValue(key, null);
        if (keyToCheckWithPlayFabSDK != null)
            return RemoteConfig.getParameterValue(key, "");

        return firebaseRemoteConfig.getString(key);
    }

    public static String getString(String key, String defaultValue) {
        // Reads Firebase only, ignoring RemoteConfig's store; an empty result, or any exception
        // such as calling this before init, returns defaultValue.
        try {
            String result =   firebaseRemoteConfig.getString(key);
            if(result.equals("")){
                return defaultValue;
            }else{
                return  result;
            }
        }catch (Exception e){
            return defaultValue;
        }
    }

    public static boolean isReady() {
        return resultReceived;
    }

}
