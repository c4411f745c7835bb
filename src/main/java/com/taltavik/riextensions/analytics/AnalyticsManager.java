/*
 * Fans each analytics event out to several SDKs (Flurry, Firebase, AppsFlyer, PlayFab, the
 * Facebook logger and RIAnalyticsAgent) from one static entry point. initStatics must run first,
 * because it creates the single-thread executor and the pre-init cache and starts the cache clock.
 * Events logged before init finishes are held in the cache while the timeout from
 * AppInitializeConfig lasts. They are replayed from the executor once init sets isInitialized.
 * Each logEvent call ends on that executor, which first flushes the cache and then runs
 * logEventLogic. There the name is suffixed, checked against the exclude list and sent to each SDK
 * in its own try block.
 */
package com.taltavik.riextensions.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryConsent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.taltavik.riextensions.AgeConsentPolicy;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.appsflyer.AppsFlyerAnalytics;
import com.taltavik.riextensions.firebase.RemoteDataManager;
import com.taltavik.riextensions.playfab.PlayFabAnalyticsUtility;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.FirebaseRemoteConfigImpl;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.RemoteConfig;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.LinkedDictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AnalyticsManager {

    /**
     * Keyed by arrival order, each value holding the event name and its parameters. Replayed
     * through logEvent under the name it was logged with.
     */
    private static LinkedDictionaryKeyValue cache;
    /**
     * Start of the cache window, set by initStatics; zero means caching is off, so logEvent drops
     * the cache and sends events directly.
     */
    private static long cacheTimer = 0L;

    /**
     * Set true at the end of init whether or not SDK setup succeeded, but not when flurry_key is
     * missing; in that case events stay cached until the timeout runs out.
     */
    private static boolean isInitialized = false;

    private static FirebaseAnalytics mFirebaseAnalytics;
    private static AppEventsLogger facebookLogger;
    private static boolean showEventLogToast;
    /**
     * Read in init to set Flurry consent and the final Firebase collection state; setConsent only
     * assigns it and does not reconfigure the SDKs.
     */
    public static boolean userConsent = true;
    /**
     * Event names, after the _ri suffix is applied, that logEventLogic skips; filled in init and
     * null before then, which the null check in logEventLogic allows.
     */
    private static ArrayList<String> excludeList;

    /**
     * A single thread, so events and payment tasks run one at a time in submission order.
     */
    private static ExecutorService executorService;
    /**
     * Time of the last event toast, used to keep toasts at least 3000 ms apart.
     */
    private static long previousToastTime;
    public static boolean append_suffixToEventName = true;

    public static void init() {
        // Built before the flurry_key check so the exclude list applies even when init returns
        // early; an exception part-way keeps the entries copied so far.
        excludeList = new ArrayList();
        try {
            JSONArray array = AppInitializeConfig.getInstance().analyticsExcludeList;
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    excludeList.add(array.getString(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Debug.print("Analytics Manager init");
        previousToastTime = 0L;
        // Without a flurry_key none of the SDKs are set up, mFirebaseAnalytics stays null and
        // isInitialized stays false.
        if (ExtensionManager.idsDictionary.get("flurry_key") == null) {
            Debug.print("flurry not found");
            return;
        }
        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance((Context) ExtensionManager.context);
            Debug.print("FIreBase  " + mFirebaseAnalytics.hashCode());
            Map<String, String> iabDetails = new HashMap<>();
            iabDetails.put("IAB", "iabString");
            new FlurryAgent.Builder()
                    .withLogEnabled(true)
                    .withConsent(new FlurryConsent(userConsent, iabDetails))
                    .withCaptureUncaughtExceptions(true)
                    .withContinueSessionMillis(10)
                    .withLogLevel(Log.VERBOSE)
                    .build((Context) ExtensionManager.context, (String) ExtensionManager.idsDictionary.get("flurry_key"));

            // Age goes to Flurry only when the age-consent policy has recorded one.
            if (AgeConsentPolicy.getInstance().isConsentRegistered())
            FlurryAgent.setAge(AgeConsentPolicy.getInstance().getAge());

            FlurryAgent.setUserId(Utility.getUUID());
            // Age consent enables collection when consent is registered and the user agreed, or
            // when the policy is disabled.
            if ((AgeConsentPolicy.getInstance().isConsentRegistered() && ExtensionManager.userAgeConsent) || AgeConsentPolicy.getInstance().isDisabled) {
                startSession();
                mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
            }
            else {
                mFirebaseAnalytics.setAnalyticsCollectionEnabled(false);
            }

            // Runs after the age block, so userConsent alone decides the final Firebase collection
            // setting.
            if (userConsent) {
                startSession();
                mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
            } else {
                mFirebaseAnalytics.setAnalyticsCollectionEnabled(false);
            }

            //Initialize Remote Config...
            try {
                RemoteConfig.initializeSecondary();
                //Handling User Properties

                synchronized (lock) {
                    // Replays properties that logUserProperty queued while Firebase was missing or
                    // consent was absent; it holds the same lock that logUserProperty takes when
                    // queueing.
                    for (Object key : RemoteDataManager.userPropertiesToTagFromConfig.getAllKeys()) {
                        String property = (String) key;
                        logUserProperty(property, (String) RemoteDataManager.userPropertiesToTagFromConfig.get(property));
                    }
                }

                if (showEventLogToast) {
                    Utility.showToast("FlurryKey = " + ExtensionManager.idsDictionary.get("flurry_key"), Utility.TOAST_LENGTH_LONG);
                    d("FlurryKey=" + ExtensionManager.idsDictionary.get("flurry_key"));
                }
            } catch (Exception ex) {
                Debug.print("Failed To initialze Remote config.");
                ex.printStackTrace();
            }


            // Each SDK setup sits in its own try, so a failure in one still lets the later ones
            // run and lets init go on to set isInitialized.
            try {
                try {
                    try {
                        try {
                            facebookLogger = AppEventsLogger.newLogger((Context) ExtensionManager.context);
                        } catch (Exception e) {

                        }
                        AppsFlyerAnalytics.initialize();
                    } catch (Exception e) {

                    }
                    PlayFabAnalyticsUtility.init();
                } catch (Exception e) {

                }
                RIAnalyticsAgent.build();
            }
            catch(Exception e){}
            // From here logEvent sends events to the executor instead of the cache.
            isInitialized = true;

            try {
                DictionaryKeyValue systemVersion = new DictionaryKeyValue();
                systemVersion.put("osVersion", Utility.getOSversion());
                systemVersion.put("campaign", InstallReferrerUtility.getInstance().getCampaign());
                // The ri_ prefix is already present, so logExtensionEvent keeps the name and
                // logEventLogic adds no _ri suffix.
                logExtensionEvent("ri_session_start", systemVersion, false);

                DictionaryKeyValue extensionVersion = new DictionaryKeyValue();
                extensionVersion.put("version", Utility.getExtensionVersion());
                logExtensionEvent("ri_extension_version", extensionVersion, false);
            } catch (Exception e) {

            }

            InitTracker.onModuleInitSuccessful("Analytics");
        } catch (Exception e) {
            // Marked initialized even on failure so that events stop waiting in the cache.
            isInitialized = true;
            InitTracker.onModuleFailedToInit("Analytics");
            e.printStackTrace();
        }
    }

    public static void logServerEvent(String key, DictionaryKeyValue detailedMetrics, boolean timed){
        // Example: "purchase" becomes "sv_purchase" while "sv_purchase" is kept; the sv_ prefix
        // also stops logEventLogic from adding _ri.
        String final_eventName = key.startsWith("sv_") ? key : "sv_"+key;
        logEvent(final_eventName, detailedMetrics, timed, false);
    }

    public static void logExtensionEvent(String key, DictionaryKeyValue detailedMetrics, boolean timed){
        // Same rule with ri_: "session" becomes "ri_session".
        String final_eventName = key.startsWith("ri_") ? key : "ri_"+key;
        logEvent(final_eventName, detailedMetrics, timed, false);
    }

    /**
     * Resets the static state; it must run before init and any logEvent, which use the executor
     * and cache it creates.
     */
    public static void initStatics() {
        showEventLogToast = false;
        append_suffixToEventName = true;
        try{
            // shutdownNow interrupts the running task and drops events still queued on the
            // previous executor.
            shutDownExecutorService();
            RIAnalyticsAgent.initStatics();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        executorService = Executors.newSingleThreadExecutor();

        cache = new LinkedDictionaryKeyValue();
        // Opens the window in which logEvent caches events instead of sending them.
        cacheTimer = System.currentTimeMillis();

        isInitialized = false;
    }

    private static void shutDownExecutorService() {
        if (executorService != null) {
            executorService.shutdownNow();
            executorService = null;
        }
    }

    public static void setDeviceUID(String customAnalyticsUID) {
    }

    public static void setConsent(boolean userConsent) {
        AnalyticsManager.userConsent = userConsent;
    }

    /**
     * Returns the SHA-256 digest of the UTF-8 bytes as 64 lowercase hex digits, or "EXCEPTION" if
     * the algorithm or the encoding is unavailable.
     */
    private static String getHashedDeviceUID(String mUID) {
        Debug.print("User ID = " + mUID);
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(mUID.getBytes("UTF-8"));
            StringBuilder hexString = new StringBuilder();

            for (byte aHash : hash) {
                // Masking with 0xff turns a negative byte into 0-255, so -1 gives "ff"; a single
                // digit such as "a" for 10 is padded below to "0a".
                String hex = Integer.toHexString(0xff & aHash);
                if (hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }
            Debug.print("Hex String  = " + hexString);
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "EXCEPTION";
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
            return "EXCEPTION";
        }
    }

    public static void startSession() {
        Debug.print("Analytics Manager startSession");
        try {
            FlurryAgent.onStartSession((Context) ExtensionManager.context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void endSession() {
        Debug.print("Analytics Manager endSession");
        try {
            FlurryAgent.onEndSession((Context) ExtensionManager.context);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * A null parameters logs the payment with no parameters. Each value must be non-null, because
     * toString runs outside the try.
     */
    public static void logPaymentEvent(String productName, String productId, int quantity, double price, String currency, String transactionId, DictionaryKeyValue parameters) {
        Debug.print("Analytics Manager log PaymentEvent - Overload: Explicit Parameters Flurry Analytics");

        Map<String, String> map = new HashMap<>();
        if (parameters != null) {
            Object[] keys = parameters.getAllKeys();
            // Only a warning; all keys are still passed on.
            if (keys.length > 10) Debug.print("WARNING!!! MORE THAN 10 PARAMETERS SENT WITH EVENT (MAX 10 for FLURRY, MAX 25 for Firebase)");
            for (int i = 0; i < keys.length; i++) {
                map.put(keys[i].toString(), parameters.get(keys[i]).toString());
                Debug.print("" + keys[i] + " --> " + parameters.get(keys[i]));
            }
        }
        try {
            FlurryAgent.logPayment(productName, productId, quantity, price, currency, transactionId, map);
        } catch (Exception e) {
            Debug.print("Error logging payment Event");
        }
    }

    /**
     * data must be an Intent, because it is cast before Flurry gets it; a ClassCastException is
     * caught and reported as a payment error.
     */
    public static void logPaymentEvent(int resultCode, Object data, DictionaryKeyValue parameters) {
        Debug.print("Analytics Manager log PaymentEvent");

        Map<String, String> map = new HashMap<>();
        if (parameters != null) {
            Object[] keys = parameters.getAllKeys();
            if (keys.length > 10) Debug.print("WARNING!!! MORE THAN 10 PARAMETERS SENT WITH EVENT (MAX 10 for FLURRY, MAX 25 for Firebase)");
            for (int i = 0; i < keys.length; i++) {
                map.put(keys[i].toString(), parameters.get(keys[i]).toString());
                Debug.print("" + keys[i] + " --> " + parameters.get(keys[i]));
            }
        }
        try {
            FlurryAgent.logPayment(resultCode, (Intent) data, map);
        } catch (Exception e) {
            Debug.print("Error logging payment Event");
        }
    }

    public static void d(String msg) {
        if (showEventLogToast) System.out.println("AnalyticsManager>> " + msg);
    }

    public static void logEvent(final String eventName, final DictionaryKeyValue parameters, final boolean isTimedEvent) {
        logEvent(eventName, parameters, isTimedEvent, false);
    }

    /**
     * runOnThread matters only inside _logEvent, where it moves logEventLogic off the executor
     * onto a new thread, so such events can finish out of order.
     */
    public static void logEvent(final String eventName, final DictionaryKeyValue parameters, final boolean isTimedEvent, final boolean runOnThread) {
        try {
            if(!isInitialized) {
                // While uninitialized and inside the cache window, the event is stored and nothing
                // is sent. Once the window passes, the cache is dropped for good and events go to
                // the executor even though init has not finished.
                if(cacheTimer != 0 && (System.currentTimeMillis() - cacheTimer) < AppInitializeConfig.getInstance().getEventCacherTimeout()) {
                    cache.put(String.valueOf(cache.size()), new Object[]{eventName, parameters});
                    return;
                } else {
                    cacheTimer = 0;
                    cache = null;
                }
            }

            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    // Cached events are re-queued through logEvent, so they are sent
                    // after the current event, not before it.
                    logCachedEvents();
                    _logEvent(eventName, parameters, isTimedEvent, runOnThread);
                }
            });
        } catch (Exception ex) {

        }
    }

    public static void _logEvent(final String eventName, final DictionaryKeyValue parameters, final boolean isTimedEvent, boolean runOnThread) {
        if (runOnThread) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    logEventLogic(eventName, parameters, isTimedEvent);
                }
            }).start();
        } else {
            logEventLogic(eventName, parameters, isTimedEvent);
        }
    }

    /**
     * Builds two maps from the same parameters. map comes from the caller's dictionary and goes to
     * AppsFlyer, Flurry, PlayFab and the toast. map2 comes from a copy that always carries
     * session_num and day_num and goes to RIAnalyticsAgent.
     */
    private static void logEventLogic(String eventName, DictionaryKeyValue parameters, boolean isTimedEvent) {
        d("----start-----");
        Map<String, String> map = new HashMap<>();
        Map<String, String> map2 = new HashMap<>();
        try {
            // Example: "level_up" is sent as "level_up_ri"; names with an ri_ or sv_ prefix, or
            // ending in _ri, are kept.
            if(!eventName.startsWith("ri_") && !eventName.startsWith("sv_") && !eventName.endsWith("_ri"))
                eventName += "_ri";

            d("event: " + eventName);

            // Checked after the suffix is added, so exclude-list entries must use the final name.
            if(excludeList!=null && excludeList.contains(eventName) ) {
                d("skipping event: " + eventName);
                return;
            }

            if (parameters != null) {
                // A dictionary of up to 8 entries gets session_num and day_num added in place,
                // which changes the caller's object and sends them to every SDK. With 9 entries,
                // map keeps 9 keys while map2 gets 11.
                if(parameters.size() <= 8)
                    appendAdditionalParameters(parameters);
                DictionaryKeyValue _parameters = new DictionaryKeyValue();
                _parameters.putAll(parameters);
                appendAdditionalParameters(_parameters);

                Object[] keys = parameters.getAllKeys();
                for (int i = 0; i < keys.length; i++) {
                    // Spaces become underscores, so "first name" is sent as "first_name".
                    String _key = keys[i].toString().replaceAll(" ", "_");
                    String _value = parameters.get(keys[i]).toString().replaceAll(" ", "_");
                    map.put(_key, _value);
                    if(showEventLogToast)
                        d(_key+" "+_value);
                }

                Object[] allKeys = _parameters.getAllKeys();
                for (int i = 0; i < allKeys.length; i++) {
                    String _key = allKeys[i].toString().replaceAll(" ", "_");
                    String _value = _parameters.get(allKeys[i]).toString().replaceAll(" ", "_");
                    map2.put(_key, _value);
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            if (showEventLogToast || AppInitializeConfig.getInstance().shouldShowEventLoggingToast()) {
                long currentTime = System.currentTimeMillis();
                // Blocks this thread in 1000 ms sleeps until 3000 ms have passed since the last
                // toast. For a toast at 0 and an event at 1200, the loop wakes at 2200 and again
                // at 3200, then exits. Later events on the executor wait behind it.
                while((currentTime-previousToastTime) < 3000) {
                    Utility.sleepThread(1000);
                    currentTime = System.currentTimeMillis();
                }
                previousToastTime = System.currentTimeMillis();
                Utility.showToast("Logging Event: " + eventName + ", Params: " + map.toString(), Utility.TOAST_LENGTH_MEDIUM);
            }

            try {
                AppsFlyerAnalytics.logEvent(eventName, map);
            } catch (Exception e) {

            }

            try {
                FlurryAgent.logEvent(eventName, map, isTimedEvent);
            } catch (Exception e) {
            }

            try {
                PlayFabAnalyticsUtility.logEvent(eventName, map);
            } catch (Exception e) {
            }

            try {
                RIAnalyticsAgent.logEvent(eventName, map2);
            } catch (Exception e) {

            }

            // Firebase and Facebook get a Bundle built from the caller's dictionary, not from the
            // copy.
            Bundle sendPropms = new Bundle();
            Object[] keys = parameters.getAllKeys();

            try {
                for (int i = 0; i < keys.length; i++) {
                    // \s+ collapses each run of whitespace, so "first  name" becomes "first_name"
                    // here but "first__name" in map.
                    sendPropms.putString(("" + keys[i]).replaceAll("\\s+", "_"),
                            ("" + parameters.get(keys[i])).replaceAll("\\s+", "_"));
                }
                mFirebaseAnalytics.logEvent(eventName, sendPropms);
            } catch (Exception e) {
                Debug.print("Error Logging FireBaseEvent");
                e.printStackTrace();
            }

            try {
                if(facebookLogger != null) facebookLogger.logEvent(eventName, sendPropms);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        d("----end----");
    }

    /**
     * Overwrites any session_num or day_num the caller set.
     */
    public static void appendAdditionalParameters(DictionaryKeyValue parameters) {
        parameters.put("session_num", "" + ExtensionManager.lauchCount);
        parameters.put("day_num", ExtensionManager.currentDay);
    }

    /**
     * Each cached entry is re-sent through logEvent, which queues it behind the current event. The
     * cache is then cleared and set to null, so it is flushed only once.
     */
    private static void logCachedEvents() {
        if(cache == null || cache.size() == 0) return;
        try {
            for (Object key: cache.getAllKeys()) {
                Object[] entry = (Object[]) cache.get(key.toString());
                logEvent((String) entry[0], (DictionaryKeyValue) entry[1], false, false);
            }
            cache.clear();
            cache = null;
        } catch (Exception ex) {

        }
    }

    /**
     * Builds a UTC timestamp and a parameter string in a local list; for one parameter a=1 the
     * string is "{ a : 1;  }". eventID, the timestamp, localAnalyticsUID and that string each
     * become one name-value pair.
     */
    public static void logLocalEvents(String eventID, DictionaryKeyValue Parameters, boolean IsTimedEvent, String did) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        try {
            Date d = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(TimeZone.getTimeZone("UTC"));
            cal.setTime(d);
            Date date_utc = cal.getTime();
            // Day, full month name, year and 24-hour time, read in UTC because the formatter's
            // zone is set below.
            SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy HH:mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            String event_timestamp = formatter.format(date_utc);
            System.out.println(event_timestamp);
            String parameter = "{ ";
            for (Object parKey : Parameters.getAllKeys()) {
                String key = (String) parKey;
                parameter += key + " : " + Parameters.get(key) + "; ";
            }
            parameter += " }";

            params.add(new BasicNameValuePair("event", eventID));
            params.add(new BasicNameValuePair("timeStamp", event_timestamp));
            params.add(new BasicNameValuePair("userID", localAnalyticsUID));
            params.add(new BasicNameValuePair("params", parameter));
            System.out.println("<LOCAL>  DATA CACHED");

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public static void endTimedEvent(String eventName) {
        Debug.print("Analytics Manager endTimedEvent");
        try {
            FlurryAgent.endTimedEvent(eventName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logUserProperty(String property, String value) {
        // Checks ExtensionManager.userConsent, not this class's userConsent; otherwise the
        // property is queued for init to replay.
        if (mFirebaseAnalytics != null && ExtensionManager.userConsent) {
            Log.d("FirebaseProperty", "Logging property = " + property + " with value " + value);
            mFirebaseAnalytics.setUserProperty(property, value);
        } else {
            synchronized (lock) {
                RemoteDataManager.userPropertiesToTagFromConfig.put(property, value);
            }
        }
    }

    public static void logActivationEvent(DictionaryKeyValue keyValue) {
        // Logged as ri_exp_activation, and only once Firebase is set up and remote config has
        // returned a result.
        if (mFirebaseAnalytics != null && FirebaseRemoteConfigImpl.resultReceived)
            logExtensionEvent("exp_activation", keyValue, false);
    }

    /**
     * Each top-level key is an event name, and its object holds that event's parameters. Example:
     * {"purchase":{"amount":5}} logs sv_purchase with amount "5", since getString turns numbers
     * into text. Blank names are skipped.
     */
    public static void logServerData(JSONObject serverData) {
        if(serverData == null) return;
        try {
            JSONArray serverEvents = serverData.names();
            for(int i = 0; i < serverEvents.length(); i++) {
                String serverEvent = serverEvents.getString(i);
                if(serverEvent == null || serverEvent.isEmpty()) continue;
                DictionaryKeyValue parameters = new DictionaryKeyValue();
                JSONObject parametersJson = serverData.getJSONObject(serverEvent);
                JSONArray parameterNames = parametersJson.names();
                // names() is null for an empty object, so such an event is logged with no
                // parameters.
                for(int j = 0; parameterNames != null && j < parameterNames.length(); j++) {
                    String parameterName = parameterNames.getString(j);
                    if(parameterName == null || parameterName.isEmpty()) continue;
                    parameters.put(parameterName, parametersJson.getString(parameterName));
                }
                logServerEvent(serverEvent, parameters, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs the task on the same executor as events, after any already queued.
     */
    public static void logPaymentEvent(Runnable runnableTask) {
        executorService.submit(runnableTask);
    }

    public static void setShowEventLogToast(boolean showEventLogToast) {
        AnalyticsManager.showEventLogToast = showEventLogToast;
    }
    /**
     * Guards RemoteDataManager.userPropertiesToTagFromConfig between init's replay and
     * logUserProperty's queueing.
     */
    static final Object lock = new Object();

    /**
     * Sent as userID by logLocalEvents.
     */
    static String localAnalyticsUID;
}
