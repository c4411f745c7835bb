/*
 * Central store and dispatcher for remote configuration values. initStatic creates
 * remoteConfigParameters and seeds it from the XML defaults, adding stored server-side values when
 * that provider is active and cached for this app version. init starts the Firebase loader, and
 * initializeSecondary starts the server-side, Flurry and PlayFab loaders; the loaders in this
 * document write into the same store. When a provider finishes, it calls mInitializeConfigs, which
 * pushes known keys into analytics, ads, notifications, cloud scripts and the "_remote_config_"
 * preferences. It then calls mOnRemoteConfigInitialized, which notifies the registered listener on
 * a background thread.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig;

import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;

import com.google.firebase.remoteconfig.internal.DefaultsXmlParser;
import com.taltavik.riextensions.ExtensionConstants;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.playfab.Automation.PlayFabCloudScript;
import com.taltavik.riextensions.playfab.ContentManagement.PlayFabRemoteConfigUtility;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.scheduledNotifications.NotificationManager;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteConfig {


    /**
     * Created by initStatic; providers put into it directly, so it must exist before they run,
     * while getParameterValue copes with it being null.
     */
    public static DictionaryKeyValue remoteConfigParameters;   //Used By Flurry
    /**
     * Volatile because a notifier thread polls it while it is set from another thread.
     */
    public static volatile RemoteConfigListener configListener;

    public static void init() {
        try {
            // Exceptions from Firebase setup are printed and swallowed so startup continues.
            FirebaseRemoteConfigImpl.init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void initStatic() {
        // Must run before any provider starts, since they all write into this store.
        remoteConfigParameters = new DictionaryKeyValue();
        fillDefaultValuesFromXML();
    }


    public static void initializeSecondary() {
        ServerSideRemoteConfig.init();
        FlurryRemoteConfig.init();
        PlayFabRemoteConfigUtility.init();
    }

    public static void initialize(RemoteConfigListener userListener) {
        // Any notifier threads already waiting in mOnRemoteConfigInitialized proceed once this is
        // set.
        configListener = userListener;
    }


    public static String getParameterValue(String key, String defaultValue) {
        if (remoteConfigParameters == null)
            return defaultValue;

        // An entry counts only if present and non-empty; for example "adInterval" stored as ""
        // returns defaultValue.
        if (remoteConfigParameters.containsKey(key) && !remoteConfigParameters.get(key).toString().equalsIgnoreCase(""))
            return String.valueOf(remoteConfigParameters.get(key));

        return defaultValue;
    }

    /**
     * Each key is handled in its own try, so a malformed value skips only that action, and absent
     * keys change nothing. Providers call this on completion, so these actions can run more than
     * once per session.
     */
    public static void mInitializeConfigs() {
        try {
            try {
                if (getParameterValue("show_event_log_toast", null) != null) {
                    boolean showEventLog = false;
                    try {
                        // parseBoolean accepts "true" in any case and maps everything else to
                        // false.
                        showEventLog = Boolean.parseBoolean(getParameterValue("show_event_log_toast", "false"));
                    } catch (Exception ex) {
                        ;
                    }

                    AnalyticsManager.setShowEventLogToast(showEventLog);
                }
            } catch (Exception ex) {
                ;
            }

            try {
                if (getParameterValue("store_data", null) != null) {
                    // store_data must be a JSON object; each member is saved into the
                    // "_remote_config_" preferences under its name, so {"level":"5"} stores "5"
                    // under "level".
                    DictionaryKeyValue data = parseJsonToDictionary(new JSONObject(getParameterValue("store_data", null)));
                    if (data != null) {

                        for (Object key : data.getAllKeys()) {
                            print("|---- Key: " + key + ", Value: " + data.get(key));
                            if (data.containsKey(key.toString()))
                                storeDynamicData((String) key, (String) data.get(key));
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Debug.print("Store Data");
            }

            try {
                if (getParameterValue("clear_data", null) != null) {
                    // Only member names are used; {"level":""} removes the stored "level" entry.
                    DictionaryKeyValue data = parseJsonToDictionary(new JSONObject(getParameterValue("clear_data", null)));
                    if (data != null) {
                        for (Object key : data.getAllKeys()) {
                            print("|---- Key: " + key + ", Value: " + data.get(key));
                            if (data.containsKey(key.toString()))
                                removeDynamicDataFromStorage((String) key);
                        }

                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Debug.print("Clear Data");
            }

            try {
                // Any non-empty clear_all value, even "false", clears all stored dynamic data.
                if (getParameterValue("clear_all", null) != null) {
                    mRemoveAllDynamicDataFromStorage(false);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Debug.print("Clear All Data");
            }


            try {
                // Matches "true" exactly, case-sensitive, and needs ExtensionManager.context to be
                // an Activity.
                if (getParameterValue("showAutoNotificationPermission", "false").equals("true")) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) ExtensionManager.context, "android.permission.POST_NOTIFICATIONS")) {
                        NotificationManager.showPermissionPopUp();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Debug.print("Clear All Data");
            }

            try {
                if (getParameterValue("adInterval", null) != null) {
                    // A value that doesn't parse as an integer leaves ad_interval unchanged.
                    AdManager.ad_interval = Integer.parseInt(getParameterValue("adInterval", "60"));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Debug.print("Failed to set Ad Interval..");
            }

            try {
                if (getParameterValue("log_data", null) != null)
                    AnalyticsManager.logServerData(new JSONObject(getParameterValue("log_data", "{}")));
            } catch (Exception ex) {
                ex.printStackTrace();
            }


            try {
                if (getParameterValue("perSessionFirstAdTime", null) != null) {
                    AdManager.perSessionFirstAdTime = Integer.parseInt(getParameterValue("perSessionFirstAdTime", "0"));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Debug.print("Failed to set perSessionFirstAdTime..");
            }

            try {
                if (getParameterValue("notificationConfig", null) != null) {
                    // The raw string is passed through for the notification manager to parse.
                    String schedulerInstructions = getParameterValue("notificationConfig", "");
                    NotificationManager.scheduleNotificationsFromJSON(schedulerInstructions);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Debug.print("Failed to schedule Notifications from remote config..");
            }

            try{
                if(getParameterValue("executeCloudScript", null) != null) {
                    String cloudScriptName = getParameterValue("executeCloudScript", "");
                    PlayFabCloudScript.executeCloudScript(cloudScriptName);
                }
            }catch (Exception ex) {
                ;
            }


        } catch (Exception ex) {

        }
    }

    private static void print(String message) {
        Debug.print("<<RemoteConfig>> " + message);
    }


    /**
     * Each call starts one thread that polls every 100 ms until a listener is registered, then
     * calls onRemoteConfigInitialized once; exceptions from the listener are swallowed.
     */
    public static void mOnRemoteConfigInitialized() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (configListener == null) {
                            try {
                                Thread.sleep(100);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        configListener.onRemoteConfigInitialized();
                    } catch (Exception ex) {

                    }
                }
            }).start();
        } catch (Exception ex) {
        }
    }

    public static void mRemoveAllDynamicDataFromStorage(boolean removeFile) {
        print("removeAllConfigDataFromStorage");
        // true deletes the whole preference file; false only clears its entries.
        if(removeFile)
            Utility.removePreferenceFileByPreferenceName("_remote_config_");
        else
            Utility.removeAllDataByPreferenceName("_remote_config_");
    }

    private static void removeDynamicDataFromStorage(String key) {
        print("removeConfigDataFromStorage");
        Utility.removeDataByPreferenceName("_remote_config_", key);
    }

    private static void storeDynamicData(String key, String jsonString) {
        print("Storing Config Data - Key: " + key + ", Value: " + jsonString);

        Utility.saveDataByPreferenceName("_remote_config_", key, jsonString);
    }

    private static DictionaryKeyValue parseJsonToDictionary(JSONObject jObject) {
        try {
            DictionaryKeyValue data = new DictionaryKeyValue();

            // names() is null for an empty object, which yields an empty dictionary; getString
            // turns number values into strings, and any JSON error returns null.
            JSONArray keys = jObject.names();

            if (keys != null)
                for (int i = 0; i < keys.length(); ++i) {
                    String key = keys.getString(i);

                    data.put(key, jObject.getString(key));

                }

            return data;
        } catch (Exception ex) {
            return null;
        }
    }

    private static void fillDefaultValuesFromXML() {
        try {
            // Uses the same defaults XML that Firebase is given, so the store starts with
            // identical values before any fetch.
            Map<String, String> result = DefaultsXmlParser.getDefaultsFromXml((Context)ExtensionManager.context, R.xml.remote_config_defaults);
            for (Map.Entry<String, String> e : result.entrySet() ) {
                remoteConfigParameters.put(e.getKey(), e.getValue());
            }

            if(AppInitializeConfig.getInstance().checkRemoteConfigProvider(ExtensionConstants.REMOTE_CONFIG.SOURCE_RI_REMOTE_CONFIG)){
                // Stored server-side values are used as defaults only if they were cached by this
                // same app version.
                if (Storage.readData("last_cached_version_name_serverside", "").equals(Utility.getAppVersionName())) {
                    ServerSideRemoteConfig.readConfigDataFromStorageAsDefault();
                }
            }

        } catch (Exception e ) {


        }
    }


    /**
     * Firebase's failure path calls onRemoteConfigFetchFailed before applying configs;
     * onRemoteConfigInitialized may arrive several times, once per mOnRemoteConfigInitialized
     * call.
     */
    public interface RemoteConfigListener {
        void onRemoteConfigInitialized();
        void onRemoteConfigFetchFailed();
    }
}
