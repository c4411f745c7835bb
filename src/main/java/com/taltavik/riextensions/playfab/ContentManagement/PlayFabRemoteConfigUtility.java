package com.taltavik.riextensions.playfab.ContentManagement;

import com.playfab.PlayFabClientAPI;
import com.playfab.PlayFabClientModels;
import com.playfab.PlayFabErrors;
import com.taltavik.riextensions.ExtensionConstants;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.playfab.PlayFabManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.RemoteConfig;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.util.Map;
import java.util.Set;

public class PlayFabRemoteConfigUtility {

    private static DictionaryKeyValue titleDataDictionary;
    private static boolean resultsReceived;

    /**
     * Called on initialization of extension, Used to fetch title data stored on PlayFab as remote config
     */
    public static void init() {

        resultsReceived=false;
        if (!AppInitializeConfig.getInstance().checkRemoteConfigProvider(ExtensionConstants.REMOTE_CONFIG.SOURCE_PLAYFAB))
        {
            InitTracker.onModuleInitSuccessful("PlayFabRC");
            return;
        }
        new Thread(new Runnable() {   //Handling scenario where playfab extension is loaded before login request is completed
            @Override
            public void run() {
                int loop =0;
                int TIME_OUT =10000;
                while((!PlayFabManager.isLoggedIn())) {  //Waiting in 1 sec steps for the login request to complete
                    if(loop>TIME_OUT)
                        break;
                    loop+=1000;
                    Utility.sleepThread(1000);
                }

                initializePlayFabTitleData();

            }
        }).start();
    }


    private static void initializePlayFabTitleData() {
        print("initializing PlayFab Remote Config");
        titleDataDictionary = new DictionaryKeyValue();
        if (!PlayFabManager.isLoggedIn()) {  //Use locally stored title data only if playfabmanager is not logged in
            readTitleDataFromStorage();
        }
        fetchPlayFabRemoteConfigs();  //Fetching configs using network call
    }

    /**
     * Called internally to fetch playfab remote config details
     */
    private static void fetchPlayFabRemoteConfigs()
    {
        print("Fetching Configs");

        try{
        PlayFabErrors.PlayFabResult<PlayFabClientModels.GetTitleDataResult> catalogDataResult = PlayFabClientAPI.GetTitleData(new PlayFabClientModels.GetTitleDataRequest());

        if (catalogDataResult.Error == null) {

            if (catalogDataResult.Result != null && !catalogDataResult.Result.Data.isEmpty()) {

                for(String key: catalogDataResult.Result.Data.keySet())
                    titleDataDictionary.put(key, catalogDataResult.Result.Data.get(key));

                onFetchComplete();
            } else {
                onFetchFailed();
            }

        } else {

            onFetchFailed();

            print("Error - " + catalogDataResult.Error.pfErrorCode + ", Message: " + catalogDataResult.Error.errorMessage);
        }

        InitTracker.onModuleInitSuccessful("PlayFabRC");
        }
        catch (Exception e)
        {
            InitTracker.onModuleFailedToInit("PlayFabRC");
            RemoteConfig.mInitializeConfigs();
            RemoteConfig.mOnRemoteConfigInitialized();
        }

    }


    /**
     * Called when call to fetch Remote Config Details from PlayFab Host has completed successfully.
     */
    private static void onFetchComplete() {
        print("onFetchComplete");

        removeAllTitleDataFromStorage(false); //Removing old/stored data

        Object[] keys = titleDataDictionary.getAllKeys();

        for (Object key : keys) {
            print("|---- Key: " + key + ", Value: " + titleDataDictionary.get(key));
            RemoteConfig.remoteConfigParameters.put(key, titleDataDictionary.get(key));
            storeTitleData((String) key, (String) titleDataDictionary.get(key));
        }

        resultsReceived=true;  //Results have been received from server

        RemoteConfig.mInitializeConfigs();
        RemoteConfig.mOnRemoteConfigInitialized();

    }

    /**
     * Called internally when the request to fetch title data from PlayFab Host has failed
     */
    private static void onFetchFailed() {
        print("onFetchFailed");
        resultsReceived=true; //Response has been received from server

        RemoteConfig.mInitializeConfigs();
        RemoteConfig.mOnRemoteConfigInitialized();
    }


    public static DictionaryKeyValue getTitleDataDictionary() {
        return titleDataDictionary!=null?titleDataDictionary:new DictionaryKeyValue();
    }


    /**
     * Returns false if values are not set yet or null
     */
    public static boolean isReady()
    {
        return (titleDataDictionary!=null && resultsReceived);
    }


    /**
     * Removes all Title Data stored in shared preferences.
     *
     * @param isOnCompleteMethod, specifies whether the preference file itself is removed or only the data inside it is cleared.
     */
    private static void removeAllTitleDataFromStorage(boolean isOnCompleteMethod) {
        print("removeAllTitleDataFromStorage");
        if (isOnCompleteMethod) {  //Completely removing preference file
            Utility.removePreferenceFileByPreferenceName("_playfab_");
        } else { //Just clearing data from file, keeping the file itself
            Utility.removeAllDataByPreferenceName("_playfab_");
        }
    }


    private static void readTitleDataFromStorage() {
        print("Reading Title Data from storage");

        Map<String, ?> allStoredTitleData = Utility.getExtensionPrefsByName("_playfab_").getAll();

        Set<String> tempKeys = allStoredTitleData != null ? allStoredTitleData.keySet() : null;
        if(tempKeys != null)
            for(String key : tempKeys) {
                RemoteConfig.remoteConfigParameters.put(key, allStoredTitleData.get(key));
                print("|---- Offline Key: " + key + ", Value: " + allStoredTitleData.get(key));
            }

    }


    /**
     * Stores a single title data entry in shared preferences
     */
    private static void storeTitleData(final String key, final String data) {
        print("Storing Title Data - Key: " + key + ", Value: " + data);
        Utility.saveDataByPreferenceName("_playfab_", key, data);
    }


    private static void print(String data) {
        Debug.print("<<PlayFab - PlayFabRemoteConfigUtility" + ">> " + data);
    }


}
