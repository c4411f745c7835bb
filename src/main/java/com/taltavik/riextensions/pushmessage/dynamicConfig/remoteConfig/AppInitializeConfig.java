/*
 * Fetches an app-initialization JSON from a config server, keeps a copy in storage, and copies its
 * keys into a singleton's fields that the rest of the extension reads through getters. init(false)
 * fetches, falls back to the stored copy when no response was parsed, then feeds the exclusion set
 * and parses each setting; init(true) sends a loopback request that keeps the identifier keys a
 * normal request removes and ignores the reply. checkAndDoLoopbackRequest issues that loopback
 * only when a stored status asks for it, so it needs a normal init first. initStatic rebuilds the
 * instance, and checkForNewSession applies the parsed session timeout.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig;

import android.app.Activity;
import android.util.Log;

import com.taltavik.riextensions.ExtensionConstants;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.InstallReferrerUtility;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppInitializeConfig {
    private static final String TAG = "AppIntitializeConfig";
    /**
     * Static, so it survives initStatic discarding the instance; overwritten by the
     * "extensionInitLogTimeOut" key.
     */
    public static int extensionInitAnalyticTimeOut = 60000;
    /**
     * Created lazily by getInstance and set back to null by initStatic, which returns every
     * instance field to its declared default.
     */
    private static AppInitializeConfig instance = null;
    private boolean enableAnalyticsDebug;

    /**
     * If true, then we will download just one ad at a time
     */
    public boolean downloadOneAdAtATime = true;
    public boolean shutDownExecutorsOnDestroy = false;
    public boolean useDynamicConfigOnlyRequest = false;
    /**
     * Timer used to listen for the rate-me impression
     */
    public long listenForRateMEImpressionTimer = 25000;

    /**
     * Holds the parsed server response, or the stored copy when the request gave nothing; stays
     * null when neither exists.
     */
    private JSONObject appInitializeJson = null;
    private int responseConnectionTimeout = 30000;
    private int responseReadTimeout = 30000;
    private int appsFlyerTimeout = 5000;
    private int eventCacherTimeout = 60000;
    private boolean enableCachedServerResponse = false;
    private String country = null;
    /**
     * Stays -1 until initializeDefaults or initializeAppConfigParameters sets it; the latter
     * replaces whatever initializeDefaults chose.
     */
    private int selectedRemoteConfigProvider = -1;
    private boolean enableSmartlook = false;
    private int smartlookMode = 0;
    public JSONArray analyticsExcludeList;
    public boolean logGameTimeSpent;
    /**
     * Static and set twice: first from the server key, then by a locally saved value, which wins.
     */
    public static boolean useSystemTimeForDynamicSubscription = true;

    private boolean showEventLoggingToast = false;

    //List of events which will start event Recording
    private static String startRecordingEvents = "";

    //List of events which will stop event Recording
    private static String stopRecordingEvents = "";

    public boolean muteSoundOnAdShown;


    //ANRWatchdog config
    public int anr_report_time = -1;
    public int kill_time = -1;
    public boolean allowLoggingBeforeDeath = false;
    private String threadDumpFilters = "*";
    private String reportFilters = "*";
    public boolean loadEmptyWebView = false;
    public boolean logCrashFromStorage = false;
    public boolean watchInMessageQueue = false;
    public boolean disableAdsForPurchasers;

    private boolean riAnalyticsEnabled = false;
    private int workManagerDelay = 15;
    private int workManagerGap = 3;
    private int maxWorkManagerJobs = 20;
    /**
     * 8 * 1024 = 8192 bytes until "chunkSizeInBytes" replaces it.
     */
    private int maxUploadSizeInBytes = 8 * 1024;
    private long uploadThresholdGapInSeconds = 30;
    private String analyticsURL = null;
    private long failedUploadAutoScheduleDelay = 10;
    public boolean pause3rdPartyMusic = false;

    /**
     * -1 turns off the session check, since checkForNewSession requires a value above 0.
     */
    private long sessionTimeOutInMinutes = -1;
    private boolean recreateOnTimeout = false;

    //Back-end response update thread config
    private int maxRetryCount = 3;
    private long sleepInterval = 60000;
    private long baseBackOff = 1000;
    private long maxBackOff = 60000;
    private float thresholdMinutes = 30;

    private AppInitializeConfig() {

    }

    /**
     * Every static helper here goes through this accessor, so the first call from any of them
     * creates the instance.
     */
    public static AppInitializeConfig getInstance() {
        if (instance == null) {
            instance = new AppInitializeConfig();
        }
        return instance;
    }

    /**
     * The fetch must come first because the exclusion list and the parameters both read the JSON
     * it stores. A loopback skips both, as its reply is never stored. Any exception is swallowed,
     * leaving fields as they were.
     */
    public static void init(boolean isLoopbackRequest) {
        try {
            getInstance().fetchInitializeRemoteConfig(isLoopbackRequest);
            if (!isLoopbackRequest) {
                createExcludeList();
                getInstance().initializeAppConfigParameters();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Splits the string on commas without trimming, so "a,b" adds "a" and "b" while "a, b" adds
     * "a" and " b".
     */
    private static void createExcludeList() {
        String[] paramExcludeList;
        try {
            JSONObject jsonObject = getInstance().appInitializeJson;
            if (jsonObject != null) {
                if (jsonObject.has("paramExcludeList")) {
                    paramExcludeList = jsonObject.getString("paramExcludeList").split(",");

                    for (int i = 0; i < paramExcludeList.length; i++) {
                        ExtensionManager.addToExclusionSet(paramExcludeList[i]);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Dropping the instance resets instance fields only; static fields such as
     * extensionInitAnalyticTimeOut and the recording event strings keep their values.
     */
    public static void initStatic() {
        instance = null;
        try {
            getInstance().initializeDefaults();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works on whatever JSON the last normal init left, which may be the stored copy rather than a
     * fresh response.
     */
    public void checkAndDoLoopbackRequest() {
        try {
            if (appInitializeJson != null && appInitializeJson.has("status")) {
                String status = appInitializeJson.getString("status");
                // Both sides are lower-cased and matched as a substring, so a status like
                // "ok_LOOPBACKWITHSENSITIVEINFO" also triggers the loopback.
                if (status.toLowerCase(Locale.ENGLISH).contains("loopbackWithSensitiveInfo".toLowerCase(Locale.ENGLISH))) {
                    init(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetch the Initialize RemoteConfig. Pass the loopback parameter for check the sensitive information
     *
     * @param isLoopbackRequest for returning sensitive parameters
     */
    private void fetchInitializeRemoteConfig(boolean isLoopbackRequest) {
        try {
            //Initialize Config Request
            long requestStartTime = System.currentTimeMillis();
            String initializeConfigURL = "https://config-server.example/DynamicConfiguration/AppInitializeConfig/";
            DictionaryKeyValue params = Utility.getRequestParametersWithoutPrefs();

            // A loopback asks for sensitive information, while a normal request strips the three
            // identifier keys before sending.
            if (isLoopbackRequest) {
                params.put("includeSensitiveInfo", "true");
            } else {
                params.remove("appSet_id");
                params.remove("deviceUID");
                params.remove("android_id");
            }
            params.put("initialize_config_version", "2");
            params.put("initializeConfigRequest", "true");

            // When this yields null, the failure reason is looked up below under the same key,
            // 100, that is passed here.
            String response = Utility.getStringResponseFromServer(initializeConfigURL, Utility.getParametersAsString(params), "POST", 100);
            long endTime = System.currentTimeMillis();
            if (response != null) {
                if (!isLoopbackRequest) {
                    // A reply that is not valid JSON throws here, jumping to the outer catch with
                    // appInitializeJson unchanged, so the stored copy can still be used.
                    appInitializeJson = new JSONObject(response);
                    DictionaryKeyValue parameters = new DictionaryKeyValue();
                    parameters.put("isInternetConnected", Utility.isInternetConnected());
                    // Elapsed milliseconds become seconds as a float, so a request taking 1500 ms
                    // logs 1.5.
                    parameters.put("timeInSec", (endTime - requestStartTime) / 1000.0f);
                    if (Utility.isInternetConnected())
                        parameters.put("isWiFi", Utility.isWiFiConnected());
                    AnalyticsManager.logExtensionEvent("ri_AppInitializeConfigReceived", parameters, false);
                }
            } else {
                try {
                    DictionaryKeyValue parameters = new DictionaryKeyValue();
                    DictionaryKeyValue errorDictionary = Utility.getNetworkDictionary();
                    if (errorDictionary != null) {
                        if (errorDictionary.containsKey(100)) {
                            parameters.put("reason", errorDictionary.get(100));
                        }
                    }
                    parameters.put("isInternetConnected", Utility.isInternetConnected());
                    // The loopback check sits inside the failure branch, so a failed loopback logs
                    // nothing.
                    if (!isLoopbackRequest)
                        AnalyticsManager.logExtensionEvent("ri_AppInitializeConfigFailed", parameters, false);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "SdkConfig Exception 1");
        }

        // Returning here keeps a loopback away from the stored copy, so it can neither overwrite
        // nor replace the normal config.
        if (isLoopbackRequest)
            return;

        try {
            //Read from Cache
            String readJson = Storage.readData(ExtensionConstants.APPINIT_JSON_KEY, null);
            if (readJson != null) {
                JSONObject object = new JSONObject(readJson);
                if (appInitializeJson == null)
                    appInitializeJson = object;
            }
        } catch (Exception e) {
            Log.d(TAG, "SdkConfig Exception 2");
        }

        // Re-saves whichever JSON is now held, refreshing the stored copy on success or rewriting
        // the same text after a fallback.
        if (appInitializeJson != null) {
            Storage.saveData(ExtensionConstants.APPINIT_JSON_KEY, appInitializeJson.toString());
        }
    }

    private void initializeAppConfigParameters() {
        try {
            //Initialise with deafults and after server response replace it
            analyticsExcludeList = null;
            sessionTimeOutInMinutes = -1;
            recreateOnTimeout = false;
            disableAdsForPurchasers = false;
            // With no JSON from server or storage, only the analytics settings are restored, from
            // their own stored copy.
            if (appInitializeJson != null) {
                if (appInitializeJson.has(ExtensionConstants.DISABLE_ADS_FOR_PURCHASER)) {
                    try {
                        disableAdsForPurchasers = appInitializeJson.getBoolean(ExtensionConstants.DISABLE_ADS_FOR_PURCHASER);
                    } catch (Exception e) {
                        disableAdsForPurchasers = false;
                    }
                }
                // Keys read without their own try, like this one, throw on a wrong type and jump
                // to the outer catch, skipping every key after them; keys wrapped in a try fall
                // back to a default instead.
                if (appInitializeJson.has("extensionInitLogTimeOut")) {
                    extensionInitAnalyticTimeOut = appInitializeJson.getInt("extensionInitLogTimeOut");
                }
                if (appInitializeJson.has("debugLogs")) {
                    // Turns Debug printing on or off for the whole extension.
                    Debug.allowPrint(appInitializeJson.getBoolean("debugLogs"));
                }
                if (appInitializeJson.has("responseConnectionTimeout")) {
                    responseConnectionTimeout = appInitializeJson.getInt("responseConnectionTimeout");
                }
                if (appInitializeJson.has("useSystemTimeForDynamicSubscription")) {
                    useSystemTimeForDynamicSubscription = appInitializeJson.getBoolean("useSystemTimeForDynamicSubscription");
                }
                if (appInitializeJson.has("pause3rdPartyMusic")) {
                    pause3rdPartyMusic = appInitializeJson.getBoolean("pause3rdPartyMusic");
                }
                if (appInitializeJson.has("listenForRateMEImpressionTimer")) {
                    listenForRateMEImpressionTimer = appInitializeJson.getInt("listenForRateMEImpressionTimer");
                }
                if (appInitializeJson.has("responseReadTimeout")) {
                    responseReadTimeout = appInitializeJson.getInt("responseReadTimeout");
                }
                if (appInitializeJson.has("appsFlyerTimeout")) {
                    appsFlyerTimeout = appInitializeJson.getInt("appsFlyerTimeout");
                }
                if (appInitializeJson.has("eventCacherTimeout")) {
                    eventCacherTimeout = appInitializeJson.getInt("eventCacherTimeout");
                }
                if (appInitializeJson.has("downloadOneAdAtATime")) {
                    downloadOneAdAtATime = appInitializeJson.getBoolean("downloadOneAdAtATime");
                }
                if (appInitializeJson.has("logGameTimeSpent")) {
                    logGameTimeSpent = appInitializeJson.getBoolean("logGameTimeSpent");
                }
                if (appInitializeJson.has("shutDownExecutorsOnDestroy")) {
                    shutDownExecutorsOnDestroy = appInitializeJson.getBoolean("shutDownExecutorsOnDestroy");
                }
                if (appInitializeJson.has("useDynamicConfigOnlyRequest")) {
                    useDynamicConfigOnlyRequest = appInitializeJson.getBoolean("useDynamicConfigOnlyRequest");
                }
                if (appInitializeJson.has("enableCachedServerResponse")) {
                    enableCachedServerResponse = appInitializeJson.getBoolean("enableCachedServerResponse");
                }
                if (appInitializeJson.has("country")) {
                    country = appInitializeJson.getString("country");
                }
                if (appInitializeJson.has(ExtensionConstants.ANALYTICS_EXCLUDE_LIST)) {

                    analyticsExcludeList = appInitializeJson.getJSONArray(ExtensionConstants.ANALYTICS_EXCLUDE_LIST);
                }
                if (appInitializeJson.has("show_event_log_toast")) {
                    try {
                        showEventLoggingToast = appInitializeJson.getBoolean("show_event_log_toast");
                    } catch (Exception e) {
                        showEventLoggingToast = false;
                    }
                }

                if (appInitializeJson.has("mute_sound_on_ad_shown")) {
                    try {
                        muteSoundOnAdShown = appInitializeJson.getBoolean("mute_sound_on_ad_shown");
                    } catch (Exception e) {
                        muteSoundOnAdShown = false;
                    }
                }

                // The key is read as a boolean, and a missing or unreadable key turns the feature
                // off.
                if (appInitializeJson.has("smartlook_server_key")) {
                    try {
                        enableSmartlook = appInitializeJson.getBoolean("smartlook_server_key");
                    } catch (Exception e) {
                        enableSmartlook = false;
                    }
                } else {
                    enableSmartlook = false;
                }
                if (appInitializeJson.has("loadEmptyWebView")) {
                    try {
                        loadEmptyWebView = appInitializeJson.getBoolean("loadEmptyWebView");
                    } catch (Exception e) {
                        loadEmptyWebView = false;
                    }
                } else {
                    loadEmptyWebView = false;
                }

                if (appInitializeJson.has("smartlook_server_mode_key")) {
                    try {
                        smartlookMode = appInitializeJson.getInt("smartlook_server_mode_key");
                    } catch (Exception e) {
                        smartlookMode = ExtensionConstants.SMARTLOOK_MODE_DISABLE;
                    }
                } else {
                    smartlookMode = ExtensionConstants.SMARTLOOK_MODE_DISABLE;
                }

                // A missing or unreadable source falls back to REMOTE_CONFIG.SOURCE_FIREBASE, even
                // if initializeDefaults had chosen another source.
                if (appInitializeJson.has("remote_config_source")) {
                    try {
                        selectedRemoteConfigProvider = appInitializeJson.getInt("remote_config_source");
                    } catch (Exception e) {
                        selectedRemoteConfigProvider = ExtensionConstants.REMOTE_CONFIG.SOURCE_FIREBASE;
                    }
                } else {
                    selectedRemoteConfigProvider = ExtensionConstants.REMOTE_CONFIG.SOURCE_FIREBASE;
                }

                if (appInitializeJson.has("start_recording_event")) {
                    try {
                        startRecordingEvents = appInitializeJson.getString("start_recording_event");
                    } catch (Exception e) {
                        startRecordingEvents = "";
                    }
                } else {
                    startRecordingEvents = "";
                }

                if (appInitializeJson.has("stop_recording_event")) {
                    try {
                        stopRecordingEvents = appInitializeJson.getString("stop_recording_event");
                    } catch (Exception e) {
                        stopRecordingEvents = "";
                    }
                } else {
                    stopRecordingEvents = "";
                }

                // These values arrive as strings: "5000" parses to 5000, while non-numeric text
                // throws and ends all parsing that follows. Boolean.parseBoolean gives true only
                // for "true" in any letter case, and false for any other text.
                if (appInitializeJson.has("anr_watchdog_config")) {
                    JSONObject anrWatchdogConfig = appInitializeJson.getJSONObject("anr_watchdog_config");
                    if (anrWatchdogConfig.has("anr_report_time")) {
                        this.anr_report_time = Integer.parseInt(anrWatchdogConfig.getString("anr_report_time"));
                    }
                    if (anrWatchdogConfig.has("anr_kill_time")) {
                        this.kill_time = Integer.parseInt(anrWatchdogConfig.getString("anr_kill_time"));
                    }
                    if (anrWatchdogConfig.has("threadDumpFilters")) {
                        this.threadDumpFilters = anrWatchdogConfig.getString("threadDumpFilters");
                    }

                    if (anrWatchdogConfig.has("reportFilters")) {
                        this.reportFilters = anrWatchdogConfig.getString("reportFilters");
                    }

                    if (anrWatchdogConfig.has("allowLoggingBeforeDie")) {
                        this.allowLoggingBeforeDeath = Boolean.parseBoolean(anrWatchdogConfig.getString("allowLoggingBeforeDie"));
                    }

                    if (anrWatchdogConfig.has("logCrashFromStorage")) {
                        this.logCrashFromStorage = Boolean.parseBoolean(anrWatchdogConfig.getString("logCrashFromStorage"));
                    }

                    if (anrWatchdogConfig.has("watchInMessageQueue")) {
                        this.watchInMessageQueue = Boolean.parseBoolean(anrWatchdogConfig.getString("watchInMessageQueue"));
                    }
                }

                // Saved separately so the else branch below can restore analytics settings when no
                // full config is available.
                if (appInitializeJson.has("ri_analytics_config")) {
                    JSONObject catchAndLogConfig = appInitializeJson.getJSONObject("ri_analytics_config");
                    parseAnalyticsConfigJSON(catchAndLogConfig);
                    Storage.saveData("ri_analytics_config", catchAndLogConfig.toString());
                }

                // Uses opt getters, so this block cannot abort the keys after it.
                if (appInitializeJson.has("backEndResponseUpdateConfig")) {
                    parseBackEndResponseUpdateConfigJSON(appInitializeJson.getJSONObject("backEndResponseUpdateConfig"));
                }

                if (appInitializeJson.has(ExtensionConstants.SESSION_TIMEOUT_CONFIG)) {
                    JSONObject sessionTimeOutConfig = appInitializeJson.getJSONObject(ExtensionConstants.SESSION_TIMEOUT_CONFIG);
                    parseSessionTimeOutConfigJSON(sessionTimeOutConfig);
                }
            } else {
                try {
                    // With nothing saved, "{}" is parsed; getString("enabled") then throws,
                    // leaving RI analytics disabled.
                    String d = Storage.readData("ri_analytics_config", "{}");
                    JSONObject swrveConfig = new JSONObject(d);
                    parseAnalyticsConfigJSON(swrveConfig);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The setting read back through Utility.readData, parsed with Boolean.parseBoolean,
            // replaces the value the server sent.
            try {
                if (Utility.readData("useSystemTimeForDynamicSubscription", null + "") != null) {
                    boolean previousSavedValue = Boolean.parseBoolean(Utility.readData("useSystemTimeForDynamicSubscription", useSystemTimeForDynamicSubscription + ""));
                    if (previousSavedValue != useSystemTimeForDynamicSubscription) {
                        useSystemTimeForDynamicSubscription = previousSavedValue;
                    }
                }
            } catch (Exception ignored) {
            }

        } catch (Exception e) {
        }
    }

    private void parseSessionTimeOutConfigJSON(JSONObject sessionTimeOutConfig) {
        try {
            // Both values are read as strings. If the minutes fail to parse, the reset values stay
            // (-1 and false); if only the second key fails, the minutes are set and recreate stays
            // false.
            sessionTimeOutInMinutes = Long.parseLong(sessionTimeOutConfig.getString("sessionTimeoutInMinutes"));
            recreateOnTimeout = Boolean.parseBoolean(sessionTimeOutConfig.getString("recreateActivityOnTimeout"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each key is optional and keeps its default when absent or unreadable. Times are in
     * milliseconds, the threshold in minutes.
     */
    private void parseBackEndResponseUpdateConfigJSON(JSONObject config) {
        // optDouble yields a double that is narrowed to float, so 30.5 stays 30.5f.
        maxRetryCount = config.optInt("maxRetryCount", maxRetryCount);
        sleepInterval = config.optLong("sleepInterval", sleepInterval);
        baseBackOff = config.optLong("baseBackOff", baseBackOff);
        maxBackOff = config.optLong("maxBackOff", maxBackOff);
        thresholdMinutes = (float) config.optDouble("thresholdMinutes", thresholdMinutes);
    }

    private void parseAnalyticsConfigJSON(JSONObject riAnalyticsConfig) {
        try {
            // Fields are set in order, so a failure part-way keeps those already assigned: a
            // missing "chunkSizeInBytes" leaves the new enabled, showLogs, delay and gap values in
            // place while the catch turns analytics off.
            riAnalyticsEnabled = Boolean.parseBoolean(riAnalyticsConfig.getString("enabled"));
            enableAnalyticsDebug = Boolean.parseBoolean(riAnalyticsConfig.getString("showLogs"));
            workManagerDelay = Integer.parseInt(riAnalyticsConfig.getString("workManagerDelayInSeconds"));
            workManagerGap = Integer.parseInt(riAnalyticsConfig.getString("workManagerGapInSeconds"));
            maxUploadSizeInBytes = Integer.parseInt(riAnalyticsConfig.getString("chunkSizeInBytes"));
            maxWorkManagerJobs = Integer.parseInt(riAnalyticsConfig.getString("maxWorkManagerJobs"));
            analyticsURL = riAnalyticsConfig.getString("analyticsURL");
            uploadThresholdGapInSeconds = Long.parseLong(riAnalyticsConfig.getString("uploadTimeThresholdInSeconds"));
            failedUploadAutoScheduleDelay = Long.parseLong(riAnalyticsConfig.getString("failedUploadAutoScheduleDelay"));
        } catch (Exception e) {
            riAnalyticsEnabled = false; //Incase we cannot parse any object, disable the entire analytics sysetm
            e.printStackTrace();
        }
    }

    /**
     * Returns the JSON Object recieved (or cached+initialized) from the server on init
     *
     * @return JSONObject
     */
    public JSONObject getInitializeConfig() {
        // Returns the singleton's own object, so a caller that changes it changes what later
        // parsing and the storage write see.
        return appInitializeJson;
    }

    public int getResponseConnectionTimeout() {
        return responseConnectionTimeout;
    }

    public int getResponseReadTimeout() {
        return responseReadTimeout;
    }

    public int getAppsFlyerTimeout() {
        return appsFlyerTimeout;
    }

    public String getCountry() {
        return country;
    }

    /**
     * Whether cached server responses are enabled
     *
     * @return boolean
     */
    public boolean isEnableCachedServerResponse() {
        return enableCachedServerResponse;
    }

    public int getEventCacherTimeout() {
        return eventCacherTimeout;
    }

    public boolean shouldShowEventLoggingToast() {
        return showEventLoggingToast;
    }

    /**
     * Get the remote config provider index.
     *
     * @return provider index
     */
    public int getRemoteProvider() {
        return selectedRemoteConfigProvider;
    }

    /**
     * Selects the remote config provider depending on whether cached remote config values exist
     */
    public void initializeDefaults() {
        // Any entry at all in the "_ri_remote_config_" preferences selects the RI source; an empty
        // or null map selects the default source.
        Map<String, ?> allEntries = Utility.getExtensionPrefsByName("_ri_remote_config_").getAll();
        if (allEntries != null && allEntries.size() > 0) {
            selectedRemoteConfigProvider = ExtensionConstants.REMOTE_CONFIG.SOURCE_RI_REMOTE_CONFIG;
        } else {
            selectedRemoteConfigProvider = ExtensionConstants.REMOTE_CONFIG.SOURCE_FIREBASE;
        }
    }

    /**
     * Check the specific remote config provider
     *
     * @param remoteConfigSource : index of remote config provider
     * @return : true or false
     */
    public boolean checkRemoteConfigProvider(int remoteConfigSource) {
        return this.selectedRemoteConfigProvider == remoteConfigSource;
    }

    public boolean isSmartlookEnabled() {
        return enableSmartlook;
    }

    public int getSmartlookMode() {
        return smartlookMode;
    }

    public String getStartRecordingEvents() {
        return startRecordingEvents;
    }

    public String getStopRecordingEvents() {
        return stopRecordingEvents;
    }

    public int getAnr_report_time() {
        return anr_report_time;
    }

    public int getAnrKill_time() {
        return kill_time;
    }

    public String getThreadDumpFilters() {
        return threadDumpFilters;
    }

    public String getReportFilters() {
        return reportFilters;
    }

    public boolean isAllowLoggingBeforeDeath() {
        return allowLoggingBeforeDeath;
    }

    public boolean isLogCrashFromStorage() {
        return logCrashFromStorage;
    }

    public boolean isRIAnalyticsEnabled() {
        return riAnalyticsEnabled;
    }

    public int getWorkManagerDelay() {
        return workManagerDelay;
    }

    public int getWorkManagerGap() {
        return workManagerGap;
    }

    /**
     * Widens the stored int to long.
     */
    public long getUploadSizeInBytes() {
        return maxUploadSizeInBytes;
    }

    public int getMaxWorkManagerJobs() {
        return maxWorkManagerJobs;
    }

    /**
     * A built-in address is returned until "analyticsURL" has been parsed.
     */
    public String getAnalyticsURL() {
        if (analyticsURL == null)
            return "https://192.168.1.251/testScript.php";
        else
            return analyticsURL;
    }

    /**
     * Returns the value parsed from "uploadTimeThresholdInSeconds".
     */
    public long getMaxTimeBetweenAnalyticsUploadInSeconds() {
        return uploadThresholdGapInSeconds;
    }

    public boolean isEnableAnalyticsDebug() {
        return enableAnalyticsDebug;
    }

    public long getFailedUploadAutoScheduleDelay() {
        return failedUploadAutoScheduleDelay;
    }

    public int getMaxRetryCount() {
        return maxRetryCount;
    }

    public long getSleepInterval() {
        return sleepInterval;
    }

    public long getBaseBackOff() {
        return baseBackOff;
    }

    public long getMaxBackOff() {
        return maxBackOff;
    }

    public float getThresholdMinutes() {
        return thresholdMinutes;
    }

    /**
     * Creates a new session Event if the timeout is reached
     *
     * @param pauseTimeStamp time when activity was paused
     */
    public void checkForNewSession(long pauseTimeStamp) {
        // All four checks must pass: a set pause time, a positive elapsed time, a timeout above 0,
        // and elapsed whole minutes of at least the timeout. With a 15-minute timeout, 20 minutes
        // away triggers, while 14 minutes 59 seconds truncates to 14 and does not.
        if (pauseTimeStamp > 0 && (System.currentTimeMillis() - pauseTimeStamp) > 0 && this.sessionTimeOutInMinutes > 0 && TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - pauseTimeStamp) >= getInstance().sessionTimeOutInMinutes) {
            if (recreateOnTimeout) {
                // Requires ExtensionManager.context to be an Activity; any other context makes
                // this cast throw.
                Activity activity = (Activity) ExtensionManager.context;
                activity.recreate();
            } else {
                //Log a new session start event
                RIAnalyticsAgent.startNewSession();
                ExtensionManager.initSessionNumAnddayNum();
                DictionaryKeyValue parameters = new DictionaryKeyValue();
                parameters.put("osVersion", Utility.getOSversion());
                parameters.put("campaign", InstallReferrerUtility.getInstance().getCampaign());
                AnalyticsManager.logExtensionEvent("ri_session_start", parameters, false);

            }
        }
    }
}
