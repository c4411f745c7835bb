/*
 * Measures how long a fixed set of extension modules takes to start, and logs one
 * "ri_extInitialized" analytics event with the outcome. init resets all state, records the start
 * time, fills the pending list with fifteen module names and starts a watcher thread. Each module
 * reports through onModuleInitSuccessful or onModuleFailedToInit, which remove it from the pending
 * list and record its elapsed seconds. The event fires when the list empties, or when the
 * watcher's timeout passes with modules still pending. init must run before any report, because
 * the lists are null until then and a report would only print the exception.
 */
package com.taltavik.riextensions;

import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class InitTracker {
    /**
        Keys used for tracking
    */
    public static final String IAP = "IAP";
    public static final String AD_MANAGER = "AdManager";
    public static final String PROMO_ANIMATION_MANAGER = "Promo";
    public static final String SERVER_FEED_BACK = "RiFeedBack";
    public static final String SERVER_SIDE_REMOTE_CONFIG = "RiRC";
    public static final String FIREBASE_REMOTE_CONFIG_IMPL = "FirebaseRC";
    public static final String PLAY_FAB_MANAGER = "PlayFabManager";
    public static final String ANALYTICS_MANAGER = "Analytics";
    public static final String FLURRY_REMOTE_CONFIG = "FlurryRC";
    public static final String PLAY_FAB_REMOTE_CONFIG_UTILITY = "PlayFabRC";
    public static final String APPS_FLYER_MANAGER = "AppsFlyer";
    public static final String FIREBASE_INIT = "FirebaseInit";
    public static final String GPGS = "GPGS";
    public static final String FACEBOOK_MANAGER = "FBManager";

    public static final String DYNAMIC_CONFIG_MANAGER = "DynamicIap";
    public static final String SCREEN_RECORDER = "Recorder";

    /**
     * Names still expected to report; it empties as modules succeed or fail.
     */
    private static ArrayList<String> modulesToInit;
    /**
     * Failed module names in report order; a repeated report adds the name again.
     */
    private static ArrayList<String> failedToInitModules;
    public static long startTime;

    /**
     * Module name mapped to elapsed seconds as text; the value is overwritten if a module reports
     * twice.
     */
    private static HashMap<String, String> modulesInitTime;
    /**
     * Guards fireAnalytics so that the event is logged at most once per init.
     */
    private static boolean initEventLogged;


    public static void init() {
        modulesInitTime = new HashMap<>();
        initEventLogged = false;
        startTime = System.currentTimeMillis();
        failedToInitModules = new ArrayList<>();

        modulesToInit = new ArrayList<>();
        modulesToInit.add(APPS_FLYER_MANAGER);
        modulesToInit.add(FIREBASE_REMOTE_CONFIG_IMPL);
        modulesToInit.add(IAP);
        modulesToInit.add(GPGS);
        modulesToInit.add(AD_MANAGER);
        modulesToInit.add(SERVER_SIDE_REMOTE_CONFIG);
        modulesToInit.add(FLURRY_REMOTE_CONFIG);
        modulesToInit.add(PLAY_FAB_REMOTE_CONFIG_UTILITY);
        modulesToInit.add(PLAY_FAB_MANAGER);
        modulesToInit.add(FIREBASE_INIT);
        modulesToInit.add(PROMO_ANIMATION_MANAGER);
        modulesToInit.add(SERVER_FEED_BACK);
        modulesToInit.add(ANALYTICS_MANAGER);
        modulesToInit.add(FACEBOOK_MANAGER);
        modulesToInit.add(DYNAMIC_CONFIG_MANAGER);


        Thread analyticThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Polls every 5 seconds until the elapsed milliseconds reach
                    // AppInitializeConfig.extensionInitAnalyticTimeOut or nothing is pending.
                    // Since the check comes before each sleep, the event may fire up to 5 seconds
                    // after the timeout.
                    while ((System.currentTimeMillis()) - startTime < AppInitializeConfig.extensionInitAnalyticTimeOut && pendingCount() != 0) {
                        Thread.sleep(5 * 1000);
                    }
                    // With nothing pending, the last report has already fired the event, so only a
                    // timeout fires it here.
                    if (pendingCount() > 0) fireAnalytics();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

        analyticThread.start();
    }

    /**
     * Synchronized so the watcher thread reads the list under the same lock as the report methods.
     */
    private static synchronized int pendingCount() {
        return modulesToInit.size();
    }

    public static synchronized void onModuleInitSuccessful(String moduleName) {
        try {
            logDebug("onModuleInitSuccessful " + " " + moduleName);
            // Removing a name that is not in the list changes nothing, but its time is still
            // recorded and completion is checked again.
            modulesToInit.remove(moduleName);
            long curTime = System.currentTimeMillis();
            // Seconds since init: for example, 2345 ms becomes 2.345f before Utility.roundOff.
            float timeInSeconds = Utility.roundOff((curTime - startTime) / 1000.0f, 1);
            modulesInitTime.put(moduleName, timeInSeconds + "");
            checkIfAllModulesAreDoneAndLogEvent();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static synchronized void onModuleFailedToInit(String moduleName) {
        try {
            // This list is recreated here if null, but modulesToInit is not, so a report made
            // before init still throws and the exception is only printed.
            if (failedToInitModules == null) {
                failedToInitModules = new ArrayList<>();
            }
            logDebug("onModuleFailedToInit " + " " + moduleName);
            modulesToInit.remove(moduleName);
            failedToInitModules.add(moduleName);
            long curTime = System.currentTimeMillis();
            float timeInSeconds = Utility.roundOff((curTime - startTime) / 1000.0f, 1);
            modulesInitTime.put(moduleName, timeInSeconds + "");
            checkIfAllModulesAreDoneAndLogEvent();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static synchronized void checkIfAllModulesAreDoneAndLogEvent() {
        if (modulesToInit.size() == 0) {
            fireAnalytics();
        }
    }

    private static synchronized void fireAnalytics() {
        try {
            // Both the watcher thread and the last report can reach this point; the flag keeps the
            // second call from logging again.
            if (initEventLogged) {
                return;
            }
            initEventLogged = true;
            long curTime = System.currentTimeMillis();
            DictionaryKeyValue params = new DictionaryKeyValue();

            params.put("isInternetConnected", Utility.isInternetConnected());
            params.put("timeInSec", Utility.roundOff((curTime - startTime) / 1000.0f, 1));

            // isWiFi is added only when the device is connected.
            if (Utility.isInternetConnected()) {
                params.put("isWiFi", Utility.isWiFiConnected());
            }

            if (failedToInitModules.size() > 0) {
                // Failed names are joined with a trailing underscore, e.g. "IAP_GPGS_"; the key is
                // left out when none failed.
                String allErrorModulesString = "";
                for (int i = 0; i < failedToInitModules.size(); i++) {
                    allErrorModulesString += failedToInitModules.get(i) + "_";
                }
                params.put("errorModules", allErrorModulesString);
            }
            // Pending names are joined the same way, or the value is "NA" when none are pending.
            String toInitPending = modulesToInit.size() > 0 ? "" : "NA";
            if (modulesToInit.size() > 0) {
                for (int i = 0; i < modulesToInit.size(); i++) {
                    toInitPending += modulesToInit.get(i) + "_";
                }
            }
            String initTime = "";
            // Entries come out in HashMap order, not report order, e.g. "IAP:2.3_AdManager:4.1_".
            for (String moduleName : modulesInitTime.keySet()) {
                initTime += moduleName + ":" + modulesInitTime.get(moduleName) + "_";
            }

            params.put("modulesInitTime", initTime);
            params.put("modulesToInitPending", toInitPending);
            AnalyticsManager.logExtensionEvent("ri_extInitialized", params, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void logDebug(String str) {
    }
}
