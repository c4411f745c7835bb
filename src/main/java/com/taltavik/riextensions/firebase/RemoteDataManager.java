/*
 * Turns remote key/value pairs into local effects chosen by each key's prefix. The pairs come from
 * Firebase or Flurry remote config, or from a notification's Bundle, and the effects are analytics
 * events (log_), post parameters (postParam_), user properties (userProp_), stored game values
 * with optional arithmetic (str_) and in-app messages (msg_). Both parse methods write into static
 * collections that init creates, so setDefaultGameViewId must run with a nonzero id, then init,
 * before either parse method. Per-key session counts live in Storage under the key with its
 * prefixes stripped, and the prefixed names of keys applied in a call are kept in the Storage
 * entry remoteKeys, so the next init can find keys that have since vanished. Conditions inside
 * JSON values are checked by areConditionsSatisfied against game prefs, extension prefs and
 * Utility parameters.
 */
package com.taltavik.riextensions.firebase;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.taltavik.riextensions.RemoteMessage;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.FirebaseRemoteConfigImpl;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.FlurryRemoteConfig;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteDataManager {

    /**
     * Game view id given to messages whose JSON sets no viewID; zero means unset, which init
     * rejects.
     */
    private static int defaultGameViewId;

    /**
     * Each entry is the whole idsToCheck string or post-comma id string of an iap_ key seen by
     * parseRemoteData, so one entry can hold several comma-separated ids; the notification path
     * adds nothing here.
     */
    public static Set<String> iapIdsFromConfig;
    /**
     * Holds postParam_ entries with only that prefix removed from the key, while the value has
     * every known prefix removed.
     */
    public static DictionaryKeyValue postParamsFromIntentExtras;
    /**
     * Messages that passed their session and condition checks, appended in key iteration order;
     * only init replaces the list, so repeated parse calls keep adding to it.
     */
    public static ArrayList<RemoteMessage> remoteMessages;
    /**
     * Maps a user property name to the storage key name carried in a str_-marked value, for
     * properties whose value is looked up later instead of logged at once.
     */
    public static DictionaryKeyValue userPropertiesToTagFromStorage;
    public static DictionaryKeyValue userPropertiesToTagFromConfig;

    /**
     * Creates the collections both parse methods fill and takes the remoteKeys snapshot they
     * compare against, so it must run after setDefaultGameViewId and before any parsing.
     */
    public static void init() {
        if (defaultGameViewId == 0)
            throw new IllegalStateException("Default Game View ID not Set..call setDefaultGameViewId(int) before init in AndroidLauncher");
        iapIdsFromConfig = new HashSet<>();
        postParamsFromIntentExtras = new DictionaryKeyValue();
        remoteMessages = new ArrayList<>();
        userPropertiesToTagFromStorage = new DictionaryKeyValue();
        userPropertiesToTagFromConfig = new DictionaryKeyValue();
        // The recorded list ends with a comma and String.split drops trailing empty strings, so
        // "str_a,msg_b," yields two keys; this snapshot is taken only here and later parse calls
        // do not refresh it.
        cachedRemoteKeys = Storage.readData("remoteKeys", "").split(",");
    }

    /**
     * Prefixed keys recorded as applied before the last init, used by popMissingKeysFromStorage to
     * find keys no longer sent.
     */
    private static String[] cachedRemoteKeys;

    /**
     * Reads each key's string from the chosen provider and routes it by prefix, skipping keys
     * whose value comes back null. Any exception not caught by an inner handler ends the loop, so
     * later keys in the set are not processed in that call.
     */
    public static void parseRemoteData(Set<String> remoteDataKeys, remoteDataProviders provider) {
        try {

            // Must come before the loop: it clears the remoteKeys list, which
            // saveAndIncrementRemoteKeySessionCount then rebuilds from the keys applied in this
            // call.
            popMissingKeysFromStorage(remoteDataKeys);

            // Game prefs hold the values that str_ keys write and are the first source for
            // condition lookups; extension prefs are the second.
            SharedPreferences gamePrefs = Utility.getGamePreference(true);
            SharedPreferences extensionPrefs = Utility.getExtensionPrefs();

            // Iteration follows the Set's own order, which decides the order of remoteMessages and
            // of the rebuilt remoteKeys list.
            for (String key : remoteDataKeys) {
                String objectData;
                switch (provider) {
                    case firebase:
                        objectData = FirebaseRemoteConfigImpl.getString(key);
                        break;
                    case flurry:
                        objectData = FlurryRemoteConfig.getString(key);
                        break;
                    default:
                        objectData = null;
                        break;
                }
                if (objectData != null) {
                    Debug.print("Key = " + key + "Value = " + objectData.toString());
                    String value = objectData.toString();

                    // Every listed prefix is removed wherever it appears, so key str_json_coins
                    // gives rawKey coins and a value str_level gives level; rawKey names both the
                    // session counter in Storage and the entry in game prefs.
                    String rawKey = stripPrefixes(key);
                    String rawValue = stripPrefixes(value);

                    // make and log analytics event from remote config
                    if (key.startsWith("log_")) {
                        // A log_ value must be a JSON object whose members are all read as
                        // strings; a parse failure is printed and only this event is lost.
                        try {

                            DictionaryKeyValue eventParamsDict = new DictionaryKeyValue();
                            JSONObject eventParamsJSON = new JSONObject(rawValue);

                            Iterator<String> eventParamKeys = eventParamsJSON.keys();

                            while (eventParamKeys.hasNext()) {
                                String eventParamKey = eventParamKeys.next();
                                eventParamsDict.put(eventParamKey, eventParamsJSON.getString(eventParamKey));
                            }

                            Debug.print("eventName = ri_" + rawKey);
                            Debug.print("Params = " + eventParamsDict.hashtable.toString());

                            // The event name is ri_ plus rawKey, so key log_level_up produces
                            // event ri_level_up.
                            AnalyticsManager.logExtensionEvent("ri_" + rawKey, eventParamsDict, false);
                        } catch (Exception e) {
                            System.out.println("Failed to log Event from experiment..");
                            e.printStackTrace();
                        }
                    }

                    // Only the postParam_ prefix is removed from the key here, unlike rawKey, so
                    // markers such as json_ stay in the stored name.
                    if (key.startsWith("postParam_"))
                        postParamsFromIntentExtras.put(key.replace("postParam_", ""), rawValue);

                    // A value containing str_ marks a property to be read from storage later, so
                    // the stripped storage key name is kept; any other value is logged as the
                    // property value now.
                    if (key.startsWith("userProp_")) {
                        if (value.contains("str_"))
                            userPropertiesToTagFromStorage.put(rawKey, rawValue);
                        else
                            AnalyticsManager.logUserProperty(rawKey, rawValue);
                    }

                    if (key.startsWith("str_")) {
                        // Defaults for fields a value may omit: one session, no ids to check and a
                        // default value of NA.
                        String idsFromConfig = "NA";
                        // Fallback expiry in epoch milliseconds, compared with
                        // System.currentTimeMillis below; expire_on_time in a JSON value replaces
                        // it.
                        long defaultMaxTime = 1924885800000L;
                        int max_sessions = 1;
                        boolean conditions = true;
                        String valueFromFireBase = null;
                        String defaultValue = "NA";

                        // JSON form is an object with a required value field and optional
                        // max_sessions, expire_on_time, default_value, idsToCheck and conditions;
                        // bad JSON or a missing value field leaves valueFromFireBase null, so
                        // nothing is stored or counted.
                        if (key.contains("json_")) {
                            try {
                                JSONObject object = new JSONObject(rawValue);
                                valueFromFireBase = object.getString("value");
                                if (object.has("max_sessions"))
                                    max_sessions = object.getInt("max_sessions");
                                if (object.has("expire_on_time"))
                                    defaultMaxTime = object.getLong("expire_on_time");
                                if (object.has("default_value"))
                                    defaultValue = object.getString("default_value");
                                if (object.has("idsToCheck")) {
                                    idsFromConfig = object.getString("idsToCheck");
                                    // The whole idsToCheck string goes in as one entry, even when
                                    // it lists several ids.
                                    iapIdsFromConfig.add(idsFromConfig);
                                } else {
                                    idsFromConfig = "NA";
                                }
                                if (object.has("conditions")) {
                                    try {
                                        // If evaluation throws, for example NumberFormatException
                                        // on a non-numeric operand, the value is nulled so the key
                                        // is skipped.
                                        conditions = areConditionsSatisfied(gamePrefs, extensionPrefs, object);
                                    } catch (Exception e) {
                                        Debug.print("Failed to Parse conditions..");
                                        e.printStackTrace();
                                        valueFromFireBase = null;
                                    }
                                }
                            } catch (Exception e) {
                                Debug.print("Failed To parse JSON storage value");
                                valueFromFireBase = null;
                            }

                        } else {

                            try {

                                // Plain iap_ form is value,ids: "+1,coins_pack,gem_pack" gives
                                // value +1 and ids coins_pack,gem_pack; with no comma indexOf
                                // returns -1, substring throws, and the value is nulled by the
                                // catch below.
                                if (key.contains("iap_")) {
                                    int commaIndex = rawValue.indexOf(",");
                                    valueFromFireBase = rawValue.substring(0, commaIndex);
                                    idsFromConfig = rawValue.substring(commaIndex + 1, rawValue.length());
                                    iapIdsFromConfig.add(idsFromConfig);
                                } else {
                                    // Plain form is default,value, so "10,+5" gives default 10 and
                                    // value +5; fewer than two parts throws
                                    // ArrayIndexOutOfBoundsException, caught below, and parts
                                    // after the second are ignored.
                                    String[] values = rawValue.split(",");
                                    defaultValue = values[0];
                                    valueFromFireBase = values[1];
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                valueFromFireBase = null;
                            }
                        }

                        // For IAP Ads
                        if (key.contains("iap_") && getKeySessions(rawKey) == 0) {
                            // On the first sighting of an iap_ key (count 0), a stored value that
                            // differs from the default blocks the whole update, so the counter is
                            // not started either; an absent entry reads as the default and passes.
                            if(!gamePrefs.getString(rawKey, defaultValue).equalsIgnoreCase(defaultValue))
                                conditions=false;
                         }

                        if (conditions) {
                            if(valueFromFireBase!=null) {
                                // Counting comes before the limit test, so the test sees this run
                                // included: with max_sessions 1 the first run reaches 1 and
                                // applies, the second reaches 2 and does not. It also records the
                                // prefixed key in remoteKeys.
                                saveAndIncrementRemoteKeySessionCount(key, rawKey);

                                SharedPreferences.Editor editor = gamePrefs.edit();
                                boolean isAfterMaxTime = false;

                                try {
                                    isAfterMaxTime = System.currentTimeMillis() > defaultMaxTime;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Applies only within the session limit and before expiry; past
                                // either, an iap_ key goes to the revoke branch below and other
                                // keys keep their stored value.
                                if (getKeySessions(rawKey) <= max_sessions && !isAfterMaxTime) {
                                    try {
                                        // One operator is chosen and replace removes every
                                        // occurrence of it, so +5 becomes 5; with no operator the
                                        // switch matches nothing and the value is stored as it is.
                                        String operator = getArithmeticOperators(valueFromFireBase);
                                        // Falls back to defaultValue when the pref is absent, so
                                        // value +5 with default 10 and no stored entry stores 15.
                                        String prevValue = gamePrefs.getString(rawKey, defaultValue);
                                        valueFromFireBase = valueFromFireBase.replace(operator, "");

                                        // Integer.parseInt throws on non-numeric text, and
                                        // division or remainder by zero throws
                                        // ArithmeticException; either is caught below and nothing
                                        // is written. The operator is found anywhere in the text,
                                        // so a value like -5 counts as subtracting 5.
                                        switch (operator) {
                                            case "+":
                                                valueFromFireBase = "" + (Integer.parseInt(prevValue) + Integer.parseInt(valueFromFireBase));
                                                break;
                                            case "-":
                                                valueFromFireBase = "" + (Integer.parseInt(prevValue) - Integer.parseInt(valueFromFireBase));
                                                break;
                                            case "*":
                                                valueFromFireBase = "" + (Integer.parseInt(prevValue) * Integer.parseInt(valueFromFireBase));
                                                break;
                                            case "/":
                                                valueFromFireBase = "" + (Integer.parseInt(prevValue) / Integer.parseInt(valueFromFireBase));
                                                break;
                                            case "%":
                                                valueFromFireBase = "" + (Integer.parseInt(prevValue) % Integer.parseInt(valueFromFireBase));
                                                break;
                                        }

                                        // Results are stored as strings in game prefs under
                                        // rawKey; apply writes asynchronously.
                                        editor.putString(rawKey, valueFromFireBase);
                                        editor.apply();
                                    } catch (Exception e) {
                                        Debug.print("ERROR WHEN APPLYING OPERATOR");
                                    }

                                } else if (key.contains("iap_")) {

                                    try {
                                        // Reached for an iap_ key once its window has closed: the
                                        // stored value is removed unless a listed product reports
                                        // purchases, and NA means no ids were given, so nothing is
                                        // removed.
                                        if (!idsFromConfig.equalsIgnoreCase("NA")) {
                                            String[] iapDefaultProducts = idsFromConfig.split(",");
                                            // A null result keeps the stored value.
                                            IAPProduct[] products = IAP.getProductInfoById(iapDefaultProducts);
                                            if (products != null) {
                                                boolean allowRMAds = true;
                                                for (int i = 0; i < products.length; i++) {
                                                    // One product with non-null purchases is enough to
                                                    // keep the value; null entries in the array are
                                                    // ignored.
                                                    if (products[i] != null && products[i].purchases != null)
                                                        allowRMAds = false;
                                                }
                                                if (allowRMAds) {
                                                    editor.remove(rawKey);
                                                    editor.apply();
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Debug.print("Failed To Revoke IAP");
                                    }
                                }
                            }
                        }
                    }

                    // Parse remote config data into notification types
                    if (key.startsWith("msg_")) {
                        // Stays null if JSON parsing or the condition check throws, which keeps
                        // the message out of the list.
                        RemoteMessage tempRemoteMessage = null;
                        boolean shouldShowMessage = true;
                        if (key.contains("json_")) {
                            try {
                                JSONObject remoteMessage = new JSONObject(rawValue);

                                int gameViewId = defaultGameViewId;
                                // A title that is missing or the literal text null, in any case,
                                // falls back to rawKey.
                                String title = remoteMessage.has("title") && !remoteMessage.getString("title").equalsIgnoreCase("null") ? remoteMessage.getString("title") : rawKey;
                                String body = remoteMessage.has("body") ? remoteMessage.getString("body") : null;
                                JSONArray buttons = remoteMessage.has("buttons") ? remoteMessage.getJSONArray("buttons") : null;
                                if (remoteMessage.has("viewID"))
                                    gameViewId = remoteMessage.getInt("viewID");

                                // The session count passed here is the one before this run's
                                // increment.
                                tempRemoteMessage = new RemoteMessage(title, body, buttons, getKeySessions(rawKey), gameViewId);

                                if (remoteMessage.has("min_launch_count"))
                                    tempRemoteMessage.min_lauch_count = remoteMessage.getInt("min_launch_count");
                                if (remoteMessage.has("max_launch_count"))
                                    tempRemoteMessage.max_launch_count = remoteMessage.getInt("max_launch_count");
                                if (remoteMessage.has("expire_on_time"))
                                    tempRemoteMessage.expireTime = remoteMessage.getLong("expire_on_time");
                                if (remoteMessage.has("max_sessions"))
                                    tempRemoteMessage.max_sessions = remoteMessage.getInt("max_sessions");
                                // An exception from the condition check lands in the catch below
                                // and drops the message.
                                if (remoteMessage.has("conditions")) {
                                    shouldShowMessage = areConditionsSatisfied(gamePrefs, extensionPrefs, remoteMessage);
                                }

                            } catch (Exception e) {
                                Debug.print("Failed To parse JSON message");
                                e.printStackTrace();
                                tempRemoteMessage = null;
                            }

                        } else {
                            // Plain form passes rawKey and rawValue in the positions the JSON form
                            // uses for title and body, with no buttons and the default view id.
                            tempRemoteMessage = new RemoteMessage(rawKey, rawValue, null, getKeySessions(rawKey), defaultGameViewId);
                        }
                        // Unlike str_ keys, the count is checked before it is incremented, so a
                        // message is added while its count before this run is below max_sessions,
                        // and only a built message with a description and passing conditions is
                        // counted.
                        if (tempRemoteMessage != null && tempRemoteMessage.description != null && getKeySessions(rawKey) < tempRemoteMessage.max_sessions && shouldShowMessage) {
                            saveAndIncrementRemoteKeySessionCount(key, rawKey);
                            remoteMessages.add(tempRemoteMessage);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Catches anything not handled per key, which ends the loop for the remaining keys.
            Debug.print("ERROR accessing Intent Extras");
            e.printStackTrace();
        }
    }

    /**
     * Same pipeline as parseRemoteData, but values come from the Bundle via toString, log_ keys
     * are not handled and no ids are added to iapIdsFromConfig. It also clears and rebuilds
     * remoteKeys, so when both methods run, the stored list holds only the keys applied by the
     * later call.
     */
    public static void parseRemoteDataFromNotification(Set<String> keys, Bundle data) {
        try {

            // Uses the same init snapshot, so counts are cleared for keys recorded before init
            // that are absent from this key set.
            popMissingKeysFromStorage(keys);

            SharedPreferences gamePrefs = Utility.getGamePreference(true);
            SharedPreferences extensionPrefs = Utility.getExtensionPrefs();

            for (String key : keys) {
                // Bundle.get returns null for absent keys, which skips them; values of other types
                // become text through toString.
                Object val = data.get(key);
                if (val != null) {
                    Debug.print("Key = " + key + "Value = " + val.toString());
                    String value = val.toString();
                    String rawKey = stripPrefixes(key);
                    String rawValue = stripPrefixes(value);

                    if (key.startsWith("postParam_"))
                        postParamsFromIntentExtras.put(key.replace("postParam_", ""), rawValue);
                    if (key.startsWith("userProp_")) {
                        if (value.contains("str_"))
                            userPropertiesToTagFromStorage.put(rawKey, rawValue);
                        else
                            AnalyticsManager.logUserProperty(rawKey, rawValue);
                    }

                    if (key.startsWith("str_")) {
                        String idsFromConfig = "NA";
                        long defaultMaxTime = 1924885800000L;
                        int max_sessions = 1;
                        boolean conditions = true;
                        String valueFromFireBase = null;
                        String defaultValue = "NA";

                        if (key.contains("json_")) {
                            try {
                                JSONObject object = new JSONObject(rawValue);
                                valueFromFireBase = object.getString("value");
                                if (object.has("max_sessions"))
                                    max_sessions = object.getInt("max_sessions");
                                if (object.has("expire_on_time"))
                                    defaultMaxTime = object.getLong("expire_on_time");
                                if (object.has("default_value"))
                                    defaultValue = object.getString("default_value");
                                // Unlike parseRemoteData, ids here serve only the revoke check
                                // below and are not added to iapIdsFromConfig.
                                if (object.has("idsToCheck"))
                                    idsFromConfig = object.getString("idsToCheck");
                                else
                                    idsFromConfig = "NA";
                                if (object.has("conditions")) {
                                    try {
                                        conditions = areConditionsSatisfied(gamePrefs, extensionPrefs, object);
                                    } catch (Exception e) {
                                        Debug.print("Failed to Parse conditions..");
                                        e.printStackTrace();
                                        valueFromFireBase = null;
                                    }
                                }
                            } catch (Exception e) {
                                Debug.print("Failed To parse JSON storage value");
                                valueFromFireBase = null;
                            }

                        } else {

                            try {

                                if (key.contains("iap_")) {
                                    int commaIndex = rawValue.indexOf(",");
                                    valueFromFireBase = rawValue.substring(0, commaIndex);
                                    idsFromConfig = rawValue.substring(commaIndex + 1, rawValue.length());
                                } else {
                                    String[] values = rawValue.split(",");
                                    defaultValue = values[0];
                                    valueFromFireBase = values[1];
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                valueFromFireBase = null;
                            }
                        }

                        // For IAP Ads
                        if (key.contains("iap_") && getKeySessions(rawKey) == 0) {
                            // Same first-sighting guard as in parseRemoteData: a differing stored
                            // value on a count of 0 blocks the update and its counting.
                            if(!gamePrefs.getString(rawKey, defaultValue).equalsIgnoreCase(defaultValue))
                                conditions=false;
                        }

                        if (conditions) {
                            if(valueFromFireBase!=null) {
                                // The increment precedes the limit test here as well, so the test
                                // sees this run included.
                                saveAndIncrementRemoteKeySessionCount(key, rawKey);

                                SharedPreferences.Editor editor = gamePrefs.edit();
                                boolean isAfterMaxTime = false;

                                try {
                                    isAfterMaxTime = System.currentTimeMillis() > defaultMaxTime;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (getKeySessions(rawKey) <= max_sessions && !isAfterMaxTime) {
                                    try {
                                        String operator = getArithmeticOperators(valueFromFireBase);
                                        String prevValue = gamePrefs.getString(rawKey, defaultValue);
                                        valueFromFireBase = valueFromFireBase.replace(operator, "");

                                        switch (operator) {
                                            case "+":
                                                valueFromFireBase = "" + (Integer.parseInt(prevValue) + Integer.parseInt(valueFromFireBase));
                                                break;
                                            case "-":
                                                valueFromFireBase = "" + (Integer.parseInt(prevValue) - Integer.parseInt(valueFromFireBase));
                                                break;
                                            case "*":
                                                valueFromFireBase = "" + (Integer.parseInt(prevValue) * Integer.parseInt(valueFromFireBase));
                                                break;
                                            case "/":
                                                valueFromFireBase = "" + (Integer.parseInt(prevValue) / Integer.parseInt(valueFromFireBase));
                                                break;
                                            case "%":
                                                valueFromFireBase = "" + (Integer.parseInt(prevValue) % Integer.parseInt(valueFromFireBase));
                                                break;
                                        }

                                        editor.putString(rawKey, valueFromFireBase);
                                        editor.apply();
                                    } catch (Exception e) {
                                        Debug.print("ERROR WHEN APPLYING OPERATOR");
                                    }

                                } else if (key.contains("iap_")) {

                                    try {
                                        // Removes the stored value after the window closes unless
                                        // a listed product reports purchases.
                                        if (!idsFromConfig.equalsIgnoreCase("NA")) {
                                            String[] iapDefaultProducts = idsFromConfig.split(",");
                                            IAPProduct[] products = IAP.getProductInfoById(iapDefaultProducts);
                                            if (products != null) {
                                                boolean allowRMAds = true;
                                                for (int i = 0; i < products.length; i++) {
                                                    if (products[i] != null && products[i].purchases != null)
                                                        allowRMAds = false;
                                                }
                                                if (allowRMAds) {
                                                    editor.remove(rawKey);
                                                    editor.apply();
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Debug.print("Failed To Revoke IAP");
                                    }
                                }
                            }
                        }
                    }

                    // Parse remote config data into notification types
                    if (key.startsWith("msg_")) {
                        RemoteMessage tempRemoteMessage = null;
                        boolean shouldShowMessage = true;
                        if (key.contains("json_")) {
                            try {
                                JSONObject remoteMessage = new JSONObject(rawValue);

                                int gameViewId = defaultGameViewId;
                                String title = remoteMessage.has("title") && !remoteMessage.getString("title").equalsIgnoreCase("null") ? remoteMessage.getString("title") : rawKey;
                                String body = remoteMessage.has("body") ? remoteMessage.getString("body") : null;
                                JSONArray buttons = remoteMessage.has("buttons") ? remoteMessage.getJSONArray("buttons") : null;
                                if (remoteMessage.has("viewID"))
                                    gameViewId = remoteMessage.getInt("viewID");

                                tempRemoteMessage = new RemoteMessage(title, body, buttons, getKeySessions(rawKey), gameViewId);

                                if (remoteMessage.has("min_launch_count"))
                                    tempRemoteMessage.min_lauch_count = remoteMessage.getInt("min_launch_count");
                                if (remoteMessage.has("max_launch_count"))
                                    tempRemoteMessage.max_launch_count = remoteMessage.getInt("max_launch_count");
                                if (remoteMessage.has("expire_on_time"))
                                    tempRemoteMessage.expireTime = remoteMessage.getLong("expire_on_time");
                                if (remoteMessage.has("max_sessions"))
                                    tempRemoteMessage.max_sessions = remoteMessage.getInt("max_sessions");
                                if (remoteMessage.has("conditions")) {
                                    shouldShowMessage = areConditionsSatisfied(gamePrefs, extensionPrefs, remoteMessage);
                                }

                            } catch (Exception e) {
                                Debug.print("Failed To parse JSON message");
                                e.printStackTrace();
                                tempRemoteMessage = null;
                            }

                        } else {
                            tempRemoteMessage = new RemoteMessage(rawKey, rawValue, null, getKeySessions(rawKey), defaultGameViewId);
                        }
                        // Same admission rule as parseRemoteData: count before this run below
                        // max_sessions, a description present and conditions passed.
                        if (tempRemoteMessage != null && tempRemoteMessage.description != null && getKeySessions(rawKey) < tempRemoteMessage.max_sessions && shouldShowMessage) {
                            saveAndIncrementRemoteKeySessionCount(key, rawKey);
                            remoteMessages.add(tempRemoteMessage);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Debug.print("ERROR accessing Intent Extras");
            e.printStackTrace();
        }
    }

    /**
     * Returns true as soon as one entry of the conditions array passes, so entries are OR-ed while
     * fields within an entry are AND-ed; an empty array returns false. For
     * [{"level":">=5","coins":"<100"},{"vip":"true"}] the result is true when level is at least 5
     * and coins below 100, or when vip equals true ignoring case. JSONException and
     * NumberFormatException from numeric comparisons are thrown to the caller.
     */
    public static boolean areConditionsSatisfied(SharedPreferences gamePrefs, SharedPreferences extensionPrefs, JSONObject object) throws JSONException {
        boolean[] validated;

        JSONArray conditionsArray = object.getJSONArray("conditions");
        validated = new boolean[conditionsArray.length()];
        for (int i = 0; i < validated.length; i++) {
            validated[i] = true;

            Iterator<String> keys = conditionsArray.getJSONObject(i).keys();
            JSONObject conditionsArrayObject = conditionsArray.getJSONObject(i);
            while (keys.hasNext()) {
                String key = keys.next();
                String conditionValue = conditionsArrayObject.getString(key);
                String operator = getComparisonOperators(conditionValue);
                // Looks the key up in game prefs, then extension prefs, then
                // Utility.getValueOfParameter; Java evaluates the fallback arguments first, so
                // getValueOfParameter runs even when game prefs holds the key.
                String valueFromPrevGame = gamePrefs.getString(key, extensionPrefs.getString(key, Utility.getValueOfParameter(key)));
                // Removes every occurrence of the operator, so ">=5" becomes 5 and "!guest"
                // becomes guest.
                conditionValue = conditionValue.replace(operator, "");
                // ! and the empty operator compare text ignoring case, ~ is a case-sensitive
                // contains, and <, <=, >, >= and = parse both sides as int.
                switch (operator) {
                    case "!":
                        validated[i] = validated[i] && !valueFromPrevGame.equalsIgnoreCase(conditionValue);
                        break;

                    case "<":
                        validated[i] = validated[i] && Integer.parseInt(valueFromPrevGame) < Integer.parseInt(conditionValue);
                        break;

                    case "<=":
                        validated[i] = validated[i] && Integer.parseInt(valueFromPrevGame) <= Integer.parseInt(conditionValue);

                        break;
                    case ">":
                        validated[i] = validated[i] && Integer.parseInt(valueFromPrevGame) > Integer.parseInt(conditionValue);
                        break;
                    case "=":
                        validated[i] = validated[i] && Integer.parseInt(valueFromPrevGame) == Integer.parseInt(conditionValue);
                        break;
                    case ">=":
                        validated[i] = validated[i] && Integer.parseInt(valueFromPrevGame) >= Integer.parseInt(conditionValue);
                        break;
                    case "~":
                        validated[i] = validated[i] && valueFromPrevGame.contains(conditionValue);
                        break;
                    case "":
                        validated[i] = validated[i] && valueFromPrevGame.equalsIgnoreCase(conditionValue);
                        break;
                }
            }
            // Returning here means later entries are neither parsed nor checked once one passes.
            if (validated[i])
                return true;
        }

        return false;
    }

    /**
     * Uses game prefs and extension prefs; a JSONException yields false, while
     * NumberFormatException and other runtime exceptions still reach the caller.
     */
    public static boolean areConditionsSatisfied(JSONObject object) {
        try {
            return areConditionsSatisfied(Utility.getGamePreference(true), Utility.getExtensionPrefs(), object);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes the stored session count of each previously recorded key that is absent from the
     * current set.
     * Then it drops the recorded list so this run can rebuild it.
     */
    private static void popMissingKeysFromStorage(Set<String> keys) {
        // Only keys in the init snapshot are candidates, so a key not applied in that earlier run
        // keeps its count even if it disappears.
        if (cachedRemoteKeys != null && cachedRemoteKeys.length > 0) {
            for (String key : cachedRemoteKeys) {
                if (!keys.contains(key)) {
                    // Counts are stored under the stripped name, so the same stripping finds them.
                    Storage.removeData(stripPrefixes(key));
                }
            }
        }
        // After this, a key is listed again only if this call applies it.
        Storage.removeData("remoteKeys");
    }

    /**
     * The count is kept as decimal text under rawKey, so different prefixed keys that strip to the
     * same name, such as str_coins and str_json_coins, share one counter.
     */
    private static void saveAndIncrementRemoteKeySessionCount(String key, String rawKey) {
        Storage.saveData("remoteKeys", Storage.readData("remoteKeys", "") + key + ",");
        Storage.saveData(rawKey, "" + (getKeySessions(rawKey) + 1));
    }

    /**
     * Each replace removes every occurrence, including ones inside the name, so str_my_json_value
     * becomes my_value.
     */
    private static String stripPrefixes(String value) {
        return value.replace("str_", "").replace("msg_", "").replace("userProp_", "").
                replace("postParam_", "").replace("json_", "").replace("iap_", "").replace("log_", "");
    }

    /**
     * An absent entry reads as 0; a stored value that is not an integer makes parseInt throw to
     * the caller.
     */
    private static int getKeySessions(String key) {
        return Integer.parseInt(Storage.readData(key, "0"));
    }

    /**
     * Checks run in a fixed order and the last match wins, so ! beats every other operator and ~
     * beats the comparisons; ">=5" matches =, then >, then >=, giving >=. Text with none of these
     * characters yields the empty operator, meaning case-insensitive equality.
     */
    private static String getComparisonOperators(String text) {
        String operator = text.contains("=") ? "=" : "";

        if (text.contains(">")) { //for >
            operator = ">";
        }
        if (text.contains("<")) { //for <
            operator = "<";
        }
        if (text.contains(">=")) { //for >=
            operator = ">=";
        }
        if (text.contains("<=")) { //for <=
            operator = "<=";
        }
        if (text.contains("~")) { //for ~
            operator = "~";
        }
        if (text.contains("!")) { //for !
            operator = "!";
        }

        return operator;
    }

    /**
     * Same last-match-wins scan in the order + - * / %, so text with both * and % yields %; no
     * operator yields the empty string, which leaves the value unchanged under replace and matches
     * no case in the caller's switch.
     */
    private static String getArithmeticOperators(String text) {
        String operator = text.contains("+") ? "+" : "";

        if (text.contains("-")) { //for -
            operator = "-";
        }
        if (text.contains("*")) { //for *
            operator = "*";
        }
        if (text.contains("/")) { //for /
            operator = "/";
        }
        if (text.contains("%")) { //for %
            operator = "%";
        }

        return operator;
    }

    /**
     * Must be called with a nonzero id before init.
     */
    public static void setDefaultGameViewId(int defaultGameViewId) {
        RemoteDataManager.defaultGameViewId = defaultGameViewId;
    }

    /**
     * Chooses whether parseRemoteData reads each key from FirebaseRemoteConfigImpl or from
     * FlurryRemoteConfig.
     */
    public enum remoteDataProviders {
        flurry,
        firebase
    }
}
