/*
 * Loads remote configuration values from the server feedback JSON held by ExtensionManager,
 * persists them to a preference store, and copies the stored values into RemoteConfig's parameter
 * map. init resets the ready flag and, when the remote provider is 3, parses the cached server
 * JSON and then reads storage back, so RemoteConfig is filled from what was just written; with any
 * other provider it only reports the module initialized. A refetch posts a new request on a single
 * background thread and parses the reply into a second dictionary.
 * syncRefetchedConfigWithCurrentConfig then merges that dictionary in and repeats the
 * persist-and-read cycle. Module status is reported to InitTracker under RiRC.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.RemoteConfigRefetchListener;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerSideRemoteConfig {
    /**
     * Latest fetched key-value pairs; replaced with an empty dictionary on every init and merged
     * into by sync.
     */
    private static DictionaryKeyValue configDictionary;
    /**
     * Preference key under which the app version name is saved each time fetched values are
     * persisted.
     */
    public static final String LAST_CACHED_VERSION_NAME = "last_cached_version_name_serverside";
    /**
     * Set only by onFetchComplete; together with a non-null dictionary it gates isReady and
     * therefore refetch.
     */
    private static boolean resultsReceived = false;
    public static void init(){
        // Cleared before reloading so isReady stays false until a fetch that has params completes.
        resultsReceived = false;
        initializeRemoteConfigData();
    }

    private static void initializeRemoteConfigData() {
        print("initializing Remote Config");
        configDictionary = new DictionaryKeyValue();
        // The fetch runs before the storage read so that the read picks up the values the fetch
        // just wrote.
        if (AppInitializeConfig.getInstance().getRemoteProvider() == 3) {
            fetchRemoteConfigs();
            readConfigDataFromStorage();
        }else{
            InitTracker.onModuleInitSuccessful("RiRC");
        }
    }

    private static void fetchRemoteConfigs() {
        print("Fetching Configs");
        try {
            // No server response yet counts as a successful init with nothing new loaded; the
            // caller still reads storage afterwards, so previously cached values are used.
            if(ExtensionManager.serverFeedbackJSON == null){
                InitTracker.onModuleInitSuccessful("RiRC");
                return;
            }
            if (ExtensionManager.serverFeedbackJSON.has("remote_config")) {
                try {
                    JSONObject remoteConfig = ExtensionManager.serverFeedbackJSON.getJSONObject("remote_config");
                    // Signature fields are saved before params is read, so they are stored even
                    // when params is missing and the parse then fails.
                    saveSignature(remoteConfig);
                    JSONObject params = remoteConfig.getJSONObject("params");
                    JSONArray keys = params.names ();
                    // names() returns null for an empty params object; then nothing is persisted,
                    // onFetchComplete is skipped and isReady stays false, although RiRC is still
                    // reported successful.
                    if(keys != null) {
                        for (int i = 0; i < keys.length (); ++i) {
                            String key = keys.getString (i); // Here's your key
                            // A value that can't be read as a string throws into the catch below,
                            // which reports RiRC as failed and leaves the keys read so far in the
                            // dictionary but unpersisted.
                            String value = params.getString (key); // Here's your value
                            configDictionary.put(key,value);
                        }
                        onFetchComplete();
                    }
                    InitTracker.onModuleInitSuccessful("RiRC");
                } catch (Exception e) {
                    InitTracker.onModuleFailedToInit("RiRC");
                    print("Error while parsing data");
                }
            }else{
                InitTracker.onModuleInitSuccessful("RiRC");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Replaces the persisted set with the dictionary. The preference's entries are cleared first
     * so keys no longer in the dictionary don't linger, then each entry is written, the app
     * version is recorded and results are marked received.
     */
    private static void onFetchComplete() {
        print("onFetchComplete");
        removeAllConfigDataFromStorage(false);
        Object keySet[] = configDictionary.getAllKeys();
        for (Object key : keySet) {
            print ("|---- Key: " + key + ", Value: " + configDictionary.get (key));
            // The String casts hold because both code paths that fill the dictionaries put string
            // keys and values.
            storeConfigData ((String)key, (String)configDictionary.get (key));
        }
        Storage.saveData(LAST_CACHED_VERSION_NAME,Utility.getAppVersionName());
        resultsReceived = true;
    }

    /**
     * True only after a fetch with params has completed since the last init; refetchRemoteConfig
     * does nothing until then.
     */
    public static boolean isReady(){
        return configDictionary != null && resultsReceived;
    }

    /**
     * true deletes the whole preference file, false only empties its entries; any error is
     * swallowed.
     */
    protected static void removeAllConfigDataFromStorage(boolean removePreferenceFile) {
        try {
            print("removeAllConfigDataFromStorage");
            if (removePreferenceFile){
                //Wipe preference File
                Utility.removePreferenceFileByPreferenceName("_ri_remote_config_");
            }else{
                //Wipe all Data in that preference
                Utility.removeAllDataByPreferenceName("_ri_remote_config_");
            }
        } catch (Exception e) {

        }
    }

    /**
     * Copies every stored entry into RemoteConfig.remoteConfigParameters, overwriting same-named
     * keys without removing others, then calls RemoteConfig's initialize and initialized hooks. An
     * exception anywhere is swallowed and can skip both hooks.
     */
    public static void readConfigDataFromStorage() {
        try {
            print("Reading Config Data from storage");
            Map<String,?> prefsMap = Utility.getExtensionPrefsByName ("_ri_remote_config_").getAll();
            if (prefsMap != null) {
                //Migrate data to var
                for(String key: prefsMap.keySet()){
                    RemoteConfig.remoteConfigParameters.put(key,prefsMap.get (key));
                    print("|---- Offline Key: " + key + ", Value: " + prefsMap.get (key));
                }
                RemoteConfig.mInitializeConfigs();
                RemoteConfig.mOnRemoteConfigInitialized();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Same copy as readConfigDataFromStorage, but without calling RemoteConfig's initialize or
     * initialized hooks.
     */
    public static void readConfigDataFromStorageAsDefault() {
        try {
            print("Reading Config Data from storage");
            Map<String,?> prefsMap = Utility.getExtensionPrefsByName ("_ri_remote_config_").getAll();
            if (prefsMap != null) {
                //Migrate data to var
                for(String key: prefsMap.keySet()){
                    RemoteConfig.remoteConfigParameters.put(key,prefsMap.get (key));
                    print("|---- Offline Key: " + key + ", Value: " + prefsMap.get (key));
                }
            }
        } catch (Exception e) {

        }
    }

    private static void storeConfigData(String key, String value) {
        try {
            print ("Storing Config Data - Key: " + key + ", Value: " + value);
            Utility.saveDataByPreferenceName("_ri_remote_config_",key, value);
        }catch (Exception e){

        }
    }
    /**
     * Each entry of the optional config_signature object is saved through Utility.saveData under
     * its own key; an error is printed and stops the remaining entries.
     */
    private static void saveSignature(JSONObject jsonObj) {
        try {
            if(jsonObj!=null) {
                if (jsonObj.has("config_signature")) {
                    JSONObject signature = jsonObj.getJSONObject("config_signature");
                    Iterator<String> keys = signature.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        if(signature.getString(key) != null){
                            Utility.saveData(key,signature.getString(key));
                        }
                    }
                }
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private static void print(String log) {
        Debug.print ("<<RI_Remote_Config - ServerSideRemoteConfig>> " + log);
    }


    //region Refetch Feature
    private static ExecutorService serverResponseRefetchExecutorService;
    private static DictionaryKeyValue configDictionaryRefetched;
    /**
     * Ignored until isReady is true and while a server feedback request is pending. The state is
     * set to pending here on the caller's thread, so a second call before the task ends is
     * ignored. The listener runs on the executor thread, and the state returns to finished on both
     * success and failure.
     */
    public static void refetchRemoteConfig(RemoteConfigRefetchListener listener){
        if(!isReady()){
            return;
        }
        if(ExtensionManager.serverFeedbackRequestState == ExtensionManager.serverFeedbackRequestStates.pending){
            return;
        }
        ExtensionManager.serverFeedbackRequestState = ExtensionManager.serverFeedbackRequestStates.pending;
        // Created lazily and reused, so refetches run one at a time in submission order.
        if(serverResponseRefetchExecutorService == null){
            serverResponseRefetchExecutorService = Executors.newSingleThreadExecutor();
        }
        serverResponseRefetchExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                String serverResponse = refetchRemoteConfig();
                try {
                    // A null or non-JSON response, or one without remote_config, throws here; the
                    // listener then gets a null object and the raw response string, which may be
                    // null, as its message.
                    JSONObject attributes = new JSONObject(serverResponse);
                    // This call catches its own parse errors, so a missing params object still
                    // reaches the success path with an empty refetched dictionary.
                    readConfigValuesToSecodaryDKV(attributes.getJSONObject("remote_config"));
                    if (listener != null){
                        listener.onRemoteConfigRefetchComplete(attributes,"Refetch Completed");
                    }
                    ExtensionManager.serverFeedbackRequestState = ExtensionManager.serverFeedbackRequestStates.finished;
                }catch (Exception ex){
                    if (listener != null){
                        listener.onRemoteConfigRefetchComplete(null,serverResponse);
                    }
                    ExtensionManager.serverFeedbackRequestState = ExtensionManager.serverFeedbackRequestStates.finished;
                }

            }
        });
    }
    /**
     * Does nothing until a refetch has filled configDictionaryRefetched. The merge overwrites
     * matching keys and keeps the rest, then persists and reloads as after a fresh fetch. The
     * refetched dictionary is cleared either way, so a repeat call has no effect until the next
     * refetch.
     */
    public static void syncRefetchedConfigWithCurrentConfig(){
        if (configDictionaryRefetched != null && configDictionary != null){
            configDictionary.putAll(configDictionaryRefetched);
            onFetchComplete();
            readConfigDataFromStorage();
        }
        configDictionaryRefetched = null;
    }

    private static void readConfigValuesToSecodaryDKV(JSONObject remoteConfig) {
        try {
            // Created before parsing, so even a failed parse leaves an empty non-null dictionary
            // for sync to merge.
            configDictionaryRefetched = new DictionaryKeyValue();
            JSONObject params = remoteConfig.getJSONObject("params");
            JSONArray keys = params.names ();
            if(keys != null) {
                for (int i = 0; i < keys.length (); ++i) {
                    String key = keys.getString (i); // Here's your key
                    String value = params.getString (key); // Here's your value
                    configDictionaryRefetched.put(key,value);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * POSTs the current request parameters to ExtensionManager.feedbackURL and returns the
     * response body, or null when building the request or the call throws.
     */
    private static String refetchRemoteConfig() {
        String payload,serverResponse = null;
        try{
            payload = Utility.getParametersAsString(Utility.getRequestParameters());
            long st = System.currentTimeMillis();
            serverResponse = Utility.getStringResponseFromServer(ExtensionManager.feedbackURL, payload, "POST", 101);
            long et = System.currentTimeMillis();
        }catch (Exception ex){
            return null;
        }
        if(serverResponse == null){
            return null;
        }
        return serverResponse;
    }
    //endregion
}
