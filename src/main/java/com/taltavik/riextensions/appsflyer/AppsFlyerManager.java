/*
 * Sets up the AppsFlyer SDK in a singleton and turns its attribution callbacks into analytics
 * events and a stored campaign string. init() discards the old singleton and runs initialize() off
 * the main thread. initialize() checks the dev key and remote config, which also loads event
 * filters into AppsFlyerAnalytics, then registers the listener and starts the SDK. Every callback,
 * and the disabled path, ends in onAttributionComplete, which marks attribution done, starts the
 * install-referrer utility once and wakes threads blocked in waitForAttribution. startTime lets
 * attribution events report the SDK's response delay.
 */
package com.taltavik.riextensions.appsflyer;

import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.taltavik.riextensions.ExtensionConstants;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.InstallReferrerUtility;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppsFlyerManager {
    private static final String TAG = "AppsFlyerManager";
    /**
     * Replaced by init(), so the flags below belong to one initialization run; getInstance()
     * creates it lazily if nothing has yet.
     */
    private static AppsFlyerManager instance;
    private boolean isInitialized = false;
    /**
     * Comma-joined key=value string from the last non-organic install callback; stays null for
     * organic installs.
     */
    private String attribution = null;
    /**
     * Set once any attribution callback or the disabled path finishes; never cleared on this
     * instance.
     */
    private boolean isAttributed = false;
    /**
     * Time the SDK was last started; callbacks and logAttributionEvent subtract it to measure
     * attribution delay in milliseconds.
     */
    private long startTime = 0;
    private String campaign = null;
    /**
     * Guards InstallReferrerUtility.init() so repeated completions start it only once per
     * instance.
     */
    private boolean isInstallReferrerInitialized = false;

    private AppsFlyerManager() {
    }

    public static AppsFlyerManager getInstance() {
        if (instance == null) {
            instance = new AppsFlyerManager();
        }
        return instance;
    }

    public static void init() {
        try {
            // Dropping the singleton gives the new run fresh flags and a zero startTime.
            instance = null;
            // Runs before initialize() so the event gate is closed and the filter lists exist
            // before isEnabled adds remote filters to them.
            AppsFlyerAnalytics.init();
            // A call from the main thread is moved to a new thread; any other thread runs
            // initialize() inline and returns only after it finishes.
            if (!Utility.isMainUIThread()) {
                Log.d("AppsFlyerManager", "Called on normal Thread ");
                AppsFlyerManager.getInstance().initialize();

            } else {

                new Thread(new Runnable() {
                    public void run() {
                        Log.d("AppsFlyerManager", "Called on Main Thread ");
                        AppsFlyerManager.getInstance().initialize();
                    }
                }).start();
            }
        } catch (Exception e) {
            InitTracker.onModuleFailedToInit("AppsFlyer");
            e.printStackTrace();
        }


    }

    private void initialize() {
        Log.d(TAG, "AppsFlyer initialize ");
        try {
            // When disabled, the module still counts as initialized and attribution is marked
            // complete at once, so waitForAttribution callers are not held until the timeout.
            if (!isEnabled()) {
                InitTracker.onModuleInitSuccessful("AppsFlyer");
                onAttributionComplete();
                return;
            }
            Log.d(TAG, "AppsFlyer is Enabled ");
            // Same string resource that isEnabled compared against the placeholder value.
            String devKey = ((Context) ExtensionManager.context).getString(R.string.appsflyer_dev_key);


            AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {


                @Override
                public void onConversionDataSuccess(Map<String, Object> conversionData) {
                    try {
                        Log.d(TAG, "onConversionDataSuccess() " + (System.currentTimeMillis() - AppsFlyerManager.this.startTime));


                        String attribution = null;
                        DictionaryKeyValue attributeMap = new DictionaryKeyValue();
                        // Only non-organic installs produce an attribution; an organic or missing
                        // status skips logging and storage but still completes initialization.
                        String afStatus = conversionData.get("af_status") != null ? (conversionData.get("af_status").toString()) : null;

                        if (afStatus != null && !afStatus.toString().equalsIgnoreCase("Organic")) {
                            // Keeps only campaign_id, media_source and campaign, in the map's
                            // iteration order, e.g. media_source=ads,campaign=spring; every key is
                            // still written to the log.
                            for (String attrName : conversionData.keySet()) {
                                switch (attrName) {
                                    case "campaign_id":
                                    case "media_source":
                                    case "campaign":
                                        if (attribution == null) {
                                            attribution = attrName + "=" + conversionData.get(attrName);
                                        } else {
                                            attribution += "," + attrName + "=" + conversionData.get(attrName);
                                        }
                                        attributeMap.put(attrName, conversionData.get(attrName));

                                }
                                Log.d(TAG, "attribute: " + attrName + " = " + conversionData.get(attrName));
                            }
                            // Stored on whichever instance is current when the callback fires, and
                            // read back through getAttribution().
                            AppsFlyerManager.getInstance().attribution = attribution;

                            logAttributionEvent(ExtensionConstants.APPSFLYER_ATTRIBUTION_SUCCESS, attribution, attributeMap);
                            // Saved under the same key name that isReady checks.
                            Storage.saveData("afly_ri_campaign_attribution", attribution);
                        }

                        InitTracker.onModuleInitSuccessful("AppsFlyer");
                    } catch (Exception e) {
                        InitTracker.onModuleFailedToInit("AppsFlyer");
                    } finally {
                        // Runs even after an exception, so waiting threads are released whatever
                        // the outcome.
                        onAttributionComplete();
                    }
                }

                @Override
                public void onConversionDataFail(String errorMessage) {
                    try {
                        Log.d(TAG, "onConversionDataFail() " + (System.currentTimeMillis() - AppsFlyerManager.this.startTime));

                        Log.d(TAG, "error getting conversion data: " + errorMessage);
                        // A failed lookup still counts as a successful module init; only an
                        // exception here reports failure.
                        logAttributionEvent(ExtensionConstants.APPSFLYER_ATTRIBUTION_FAILED, null, null);
                        InitTracker.onModuleInitSuccessful("AppsFlyer");
                    } catch (Exception e) {
                        InitTracker.onModuleFailedToInit("AppsFlyer");
                    } finally {
                        onAttributionComplete();
                    }
                }

                @Override
                public void onAppOpenAttribution(Map<String, String> conversionData) {
                    try {
                        Log.d(TAG, "onAppOpenAttribution() " + (System.currentTimeMillis() - AppsFlyerManager.this.startTime));

                        String attribution = null;
                        DictionaryKeyValue attributeMap = new DictionaryKeyValue();
                        // Unlike onConversionDataSuccess, every key is kept with no organic check,
                        // the attribution field is left alone and InitTracker is not notified.
                        for (String attrName : conversionData.keySet()) {

                            if (attribution == null) {
                                attribution = attrName + "=" + conversionData.get(attrName);
                            } else {
                                attribution += "," + attrName + "=" + conversionData.get(attrName);
                            }
                            attributeMap.put(attrName, conversionData.get(attrName));
                            Log.d(TAG, "attribute: " + attrName + " = " + conversionData.get(attrName));
                        }
                        logAttributionEvent(ExtensionConstants.APPSFLYER_ATTRIBUTION_SUCCESS, attribution, attributeMap);
                        Storage.saveData("afly_ri_campaign_attribution", attribution);
                    } catch (Exception e) {

                    } finally {
                        onAttributionComplete();
                    }
                }

                @Override
                public void onAttributionFailure(String errorMessage) {
                    try {
                        Log.d(TAG, "onAttributionFailure() " + (System.currentTimeMillis() - AppsFlyerManager.this.startTime));

                        Log.d(TAG, "error onAttributionFailure : " + errorMessage);
                        logAttributionEvent(ExtensionConstants.APPSFLYER_ATTRIBUTION_FAILED, null, null);
                    } catch (Exception e) {

                    } finally {
                        onAttributionComplete();
                    }
                }
            };

            // The listener is registered with init before start(); isInitialized is set only if
            // init returns without throwing.
            AppsFlyerLib.getInstance().init(devKey, conversionListener, (Context) ExtensionManager.context);

            isInitialized = true;
            startTracking();
        } catch (Exception e) {
            InitTracker.onModuleFailedToInit("AppsFlyer");
        }
    }

    /**
     * Does nothing until initialize() has registered the SDK; each call resets startTime, so later
     * delays are measured from the most recent start.
     */
    public void startTracking() {
        if (isInitialized) {
            startTime = System.currentTimeMillis();
            AppsFlyerLib.getInstance().start((Context) ExtensionManager.context);
            Log.d(TAG, "Start Tracking ");
        }

    }

    public String getCampaign() {
        return campaign;
    }

    private boolean isEnabled() {
        try {
            boolean flag = false;


            // The placeholder dev key "default", in any letter case, disables the module before
            // remote config is read.
            if (((Context) ExtensionManager.context).getString(R.string.appsflyer_dev_key).equalsIgnoreCase("default")) {
                Log.d(TAG, "No dev key ");
                flag = false;
                return flag;
            }

            // Without remote config the flag stays false. Filters load whenever config has them,
            // even if enableAppflyer is false or absent. For example,
            // {"enableAppflyer":true,"event_filter":{"includedEvents":["purchase"]}} enables the
            // SDK and lets only purchase through AppsFlyerAnalytics.
            JSONObject initializeConfig = AppInitializeConfig.getInstance().getInitializeConfig();
            if (initializeConfig != null) {
                if (initializeConfig.has("enableAppflyer") && !initializeConfig.isNull("enableAppflyer")) {
                    Log.d(TAG, "Enable Appflyer ");
                    flag = initializeConfig.getBoolean("enableAppflyer");
                    Log.d(TAG, "Flag status " + flag);
                }

                if (initializeConfig.has("event_filter") && !initializeConfig.isNull("event_filter")) {
                    JSONObject eventFilters = initializeConfig.getJSONObject("event_filter");

                    if (eventFilters.has("includedEvents") && !eventFilters.isNull("includedEvents")) {
                        JSONArray includedEvent = eventFilters.getJSONArray("includedEvents");
                        for (int i = 0; i < includedEvent.length(); i++) {
                            String eventName = includedEvent.getString(i);
                            // Entries accumulate across init() runs because the lists are not
                            // cleared; duplicates are skipped.
                            AppsFlyerAnalytics.addEventsToIncludedList(eventName);
                        }
                    }


                    if (eventFilters.has("excludedEvents") && !eventFilters.isNull("excludedEvents")) {
                        JSONArray excludedEvent = eventFilters.getJSONArray("excludedEvents");
                        for (int i = 0; i < excludedEvent.length(); i++) {
                            String eventName = excludedEvent.getString(i);
                            AppsFlyerAnalytics.addEventsToExcludedList(eventName);
                        }
                    }
                }
            }


            return flag;

        } catch (Exception e) {
            Log.d(TAG, "isEnabled Exception ");
            // Any error, such as a malformed filter entry, disables the module; filters added
            // before the error stay in place.
            return false;
        }
    }

    /**
     * The int is compared with APPSFLYER_ATTRIBUTION_SUCCESS to pick the event name; any other
     * value gives the failed event.
     */
    private void logAttributionEvent(int attribution, String attributionVal, DictionaryKeyValue values) {
        Log.d(TAG, "Logging Attribution Event");
        long responseDelay = System.currentTimeMillis() - this.startTime;
        DictionaryKeyValue eventValues = new DictionaryKeyValue();

        String eventName = "";

        if (attribution == ExtensionConstants.APPSFLYER_ATTRIBUTION_SUCCESS) {
            eventName = "aflyer_attribution_success";
        } else {
            eventName = "aflyer_attribution_failed";
        }
        // The failure callbacks pass null for both value and map, so the map is merged only
        // alongside a real attribution string.
        if (attributionVal == null) {
            eventValues.put("attribution", "null_attribution");
        } else {
            eventValues.put("attribution", attributionVal);
            eventValues.putAll(values);
        }

        // Milliseconds since startTracking last ran, or since the epoch if it never did.
        eventValues.put("responseDelay", responseDelay);
        AnalyticsManager.logExtensionEvent(eventName, eventValues, false);
    }

    public boolean isInitialized() {
        return isInitialized;
    }


    public boolean isReady() {
        // True once this instance has completed attribution, or when the stored-attribution key
        // reads as anything other than the DONT_CARE default.
        return isAttributed || !Utility.readData("afly_ri_campaign_attribution", "DONT_CARE").equals("DONT_CARE");
    }

    /**
     * Never blocks the main thread. Other threads wait on this instance for up to the configured
     * timeout, or, per Object.wait, indefinitely if it is 0. onAttributionComplete's notifyAll
     * ends every such wait early.
     */
    public synchronized void waitForAttribution() {
        if (Utility.isMainUIThread() || isReady()) {
            return;
        }
        try {
            Log.d(TAG, "waitForAttribution Timeout  - " + AppInitializeConfig.getInstance().getAppsFlyerTimeout());
            // wait releases this monitor, which lets the synchronized onAttributionComplete run;
            // an interrupt or other exception simply returns to the caller.
            wait(AppInitializeConfig.getInstance().getAppsFlyerTimeout());
        } catch (Exception e) {

        }
    }

    public synchronized void onAttributionComplete() {
        // The flag is set under the same lock before notifyAll, so a later waitForAttribution
        // returns immediately.
        this.isAttributed = true;
        // Reached from the disabled path and from every callback, so it may run several times; the
        // referrer utility is still started only once.
        initializeInstallReferrer();
        notifyAll();
    }

    private void initializeInstallReferrer() {
        if (!isInstallReferrerInitialized) {
            isInstallReferrerInitialized = true;
            InstallReferrerUtility.init();
        }
    }

    public String getAttribution() {
        return attribution;
    }

}
