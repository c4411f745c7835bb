/*
 * Loads and distributes dynamic in-app purchase configuration for the app, and tracks which screen
 * spot the game is on. Static state holds the iap, cloud sync, offer and subscription JSON.
 * processDynamicConfig fills that state on a worker thread from a test file, PlayFab, a dedicated
 * server request or the first server feedback, then hands all four to DynamicIAPManager.init and
 * stores the save_data values. initializeServerResponseConfigs and getIapResponse deliver the
 * iap_pack object to the registered listeners, the latter through its own single-thread executor.
 * onSpotChanged tells subclass instances registered with addListeners about spot changes, and
 * fulfillNotificationReward turns push payload rewards into listener callbacks, with a per-session
 * countdown kept in Storage.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.iap.IapImpl;
import com.taltavik.riextensions.playfab.Automation.PlayFabCloudScript;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DynamicConfigManager {
    public static final String SUB_DYNAMIC_IAP_DIR="subdynamiciap";
    private static final String IAP_CONFIG = "iap";
    private static final String TAG = "DynamicConfigManager";
    /**
     * Index of the last spot passed to onSpotChanged, where -1 means none; onSpotChanged only
     * updates it when at least one listener is registered.
     */
    public static int currentSpot=-1;
    /**
     * Key of the subscription pack in the server feedback; its params object becomes
     * subConfigJSON.
     */
    protected static final String SUB_IAP_CONFIG_SDTC_SYSTEM= "sub_pack";
    /**
     * These four objects are passed together to DynamicIAPManager.init, and any that is still null
     * at that point is passed as null.
     */
    private static JSONObject iapConfigJSON = null;
    protected static JSONObject subConfigJSON = null;
    private static JSONArray iapCloudSyncJSON;
    private static JSONObject offerConfigJSON;

    public DictionaryKeyValue spotList;
    public static DynamicConfigListener dynamicConfigListener = null;
    private static IAPPackListener iapPackListener;
    /**
     * Created lazily by getIapResponse; because it has a single thread, IAP-only requests run one
     * after another.
     */
    public static ExecutorService iapPackResponseExecutorService;
    public enum iapOnlyRequestStates {pending,finished};
    /**
     * Starts as null until initStatics runs; since null is not pending, the first getIapResponse
     * still proceeds.
     */
    public static iapOnlyRequestStates iapOnlyRequestState;
    /**
     * Holds the instances added by addListeners; onSpotChanged calls evaluateSpot on each of them,
     * in insertion order, from a new thread.
     */
    private static ArrayList<DynamicConfigManager> listeners = new ArrayList<>();
    public static String currentSpotString;
    public static boolean isEnabled = false;
    public static boolean debug = false;
    /**
     * When set, processDynamicConfig reads iap_test.json instead of PlayFab or the server;
     * useTestSubJson likewise replaces the subscription config with sub_iap_test.json.
     */
    public static boolean testJson = false;
    public static boolean useTestSubJson=false;

    /**
     * Resets the spot, the iap and subscription configs, the listener and the listener list, and
     * marks no IAP-only request as pending; iapCloudSyncJSON, offerConfigJSON, iapPackListener and
     * the flags keep their values.
     */
    public static void initStatics() {
        currentSpot = -1;
        iapConfigJSON = null;
        subConfigJSON = null;
        dynamicConfigListener = null;
        listeners = new ArrayList<>();
        iapOnlyRequestState= iapOnlyRequestStates.finished;

    }

/*This method is used to initialize the server response configs*/
    public static void initializeServerResponseConfigs(){
        // With no server feedback at all, only the IAP pack listener hears about it and receives
        // null; dynamicConfigListener gets no call.
        if (ExtensionManager.serverFeedbackJSON == null) {
            if (iapPackListener != null)
                iapPackListener.onIapPackReceived(null);
            return;
        }

        // When the key is absent, neither listener is called. Each listener sits in its own try,
        // so an exception from the first still lets the second receive the same iap_pack object.
        if (ExtensionManager.serverFeedbackJSON.has("iap_pack")) {
            try {
                if (dynamicConfigListener != null)
                    dynamicConfigListener.onIapPackReceived(ExtensionManager.serverFeedbackJSON.getJSONObject("iap_pack"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (iapPackListener != null)
                    iapPackListener.onIapPackReceived(ExtensionManager.serverFeedbackJSON.getJSONObject("iap_pack"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*This method is used to initialize the dynamic configs*/
    public static void initializeDynamicConfigs(){
        // When disabled, the module is still reported to InitTracker as successfully initialized.
        if(isEnabled){
            printDebug("_init");
            processDynamicConfig();
        }else {
            InitTracker.onModuleInitSuccessful("DynamicIap");
            printDebug("DynamicConfigManager disabled");
        }
    }

    /*This is to be called only when you want to get IAPOnly response from the server.*/
    public static void getIapResponse(DictionaryKeyValue gameParameters){
        // Guards against overlapping requests: a call made while one is pending is dropped rather
        // than queued, and its gameParameters are lost.
        if(iapOnlyRequestState == iapOnlyRequestStates.pending){
            return;
        }
        iapOnlyRequestState = iapOnlyRequestStates.pending;
        if(iapPackResponseExecutorService == null) {
            iapPackResponseExecutorService= Executors.newSingleThreadExecutor();
        }
        iapPackResponseExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                try{
                    JSONObject serverFeedback = null;
                    DictionaryKeyValue serverFeedbackData = Utility.getRequestParameters();
                    // Game parameters overwrite any request parameter with the same key, and the
                    // IAPPackOnlyRequest flag is added last so it always goes out as true.
                    if(gameParameters != null) serverFeedbackData.putAll(gameParameters);
                    serverFeedbackData.put("IAPPackOnlyRequest","true");
                    String dataString = Utility.getParametersAsString(serverFeedbackData);
                    String strResponse = Utility.getStringResponseFromServer(ExtensionManager.feedbackURL , dataString , "POST");
                    Debug.print("IAPOnly Server Response "+strResponse);
                    // A non-JSON reply leaves serverFeedback null, so the listener receives null.
                    try {
                        serverFeedback = new JSONObject(strResponse);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(iapPackListener != null) {
                        // A JSON reply without an iap_pack object throws here, and the outer catch
                        // turns that into a null callback.
                        iapPackListener.onIapPackReceived(serverFeedback != null ? serverFeedback.getJSONObject("iap_pack") : serverFeedback);
                    }
                    // The state is reset in both the success and the failure path so the next
                    // getIapResponse is accepted.
                    iapOnlyRequestState = iapOnlyRequestStates.finished;
                }catch (Exception e){
                    e.printStackTrace();
                    iapOnlyRequestState = iapOnlyRequestStates.finished;
                    if(iapPackListener != null) {
                        iapPackListener.onIapPackReceived(null);
                    }
                }
            }
        });
    }

    public static void setIapPackListener(IAPPackListener iapPackListener) {
        DynamicConfigManager.iapPackListener = iapPackListener;
    }

    public static void enable(boolean enable) {
        DynamicConfigManager.isEnabled = enable;
    }

    public static void enableDebug(boolean enable) {
        DynamicConfigManager.debug = enable;
    }

/*This method is used to process the dynamic config*/
    private static void processDynamicConfig() {
        try {
            // The work runs on a fresh thread because it may block on a network request; the
            // caller returns immediately and the results reach DynamicIAPManager.init later.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // the offer check is skipped when reporting the init failure itself fails
                    readOffer:
                    {
                        try {
                            JSONObject iapOnlyRequestJSON = null;
                            // Sources are tried in a fixed priority: the local test file, then the
                            // PlayFab dynamicIap config, then the server.
                            if (testJson) {
                                String jsonString = Utility.readJsonFromPath(true, "iap_test.json");
                                try {
                                    iapOnlyRequestJSON = new JSONObject(jsonString);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                iapConfigJSON = iapOnlyRequestJSON.getJSONObject(IAP_CONFIG);
                            } else if (PlayFabCloudScript.hasConfig("dynamicIap")) {
                                JSONObject dynamicJson = PlayFabCloudScript.getDynamicJson("dynamicIap");
                                iapOnlyRequestJSON = dynamicJson != null ? dynamicJson : null;
                                // If PlayFab returns a JSON without an iap object, iapConfigJSON
                                // becomes null and the server is not consulted, because only a
                                // null iapOnlyRequestJSON triggers the fallback below.
                                if (iapOnlyRequestJSON != null) {
                                    iapConfigJSON = iapOnlyRequestJSON.optJSONObject(IAP_CONFIG);
                                }
                            }
                            /*
                            * if we didnt get iap_pack from playfab then we will check from server response
                            * */
                            if (iapOnlyRequestJSON == null) {
                                /*
                                * if dynamic config only requests are enabled then we shall request dynamic config again
                                * */
                                if (AppInitializeConfig.getInstance().useDynamicConfigOnlyRequest) {
                                    // Sends a second request flagged DynamicConfigOnlyRequest and
                                    // reads the reply's iap and iap_cloud_sync entries directly; a
                                    // non-JSON reply throws into the failure path below.
                                    DictionaryKeyValue serverFeedbackData = Utility.getRequestParameters();
                                    serverFeedbackData.put("DynamicConfigOnlyRequest", "true");
                                    String dataString = Utility.getParametersAsString(serverFeedbackData);
                                    String strResponse = Utility.getStringResponseFromServer(ExtensionManager.feedbackURL, dataString, "POST");
                                    Debug.print("getDynamicFeedback Server Response " + strResponse);
                                    JSONObject dynamicConfigServerFeedback = new JSONObject(strResponse);
                                    if (dynamicConfigServerFeedback.has(IAP_CONFIG)) {
                                        iapConfigJSON = dynamicConfigServerFeedback.getJSONObject(IAP_CONFIG);
                                    }
                                    if (dynamicConfigServerFeedback.has("iap_cloud_sync")) {
                                        iapCloudSyncJSON = dynamicConfigServerFeedback.getJSONArray("iap_cloud_sync");
                                    }
                                } else {
                                    /*
                                     * Using Dynamic Config from first server response
                                     * */
                                    if (ExtensionManager.serverFeedbackJSON != null && ExtensionManager.serverFeedbackJSON.has("iap_pack")) {
                                        // In the first server feedback the config sits one level
                                        // deeper, under iap_pack.params rather than under iap.
                                        iapConfigJSON = ExtensionManager.serverFeedbackJSON.getJSONObject("iap_pack").getJSONObject("params");
                                    }
                                    if (ExtensionManager.serverFeedbackJSON != null && ExtensionManager.serverFeedbackJSON.has("iap_cloud_sync")) {
                                        iapCloudSyncJSON = ExtensionManager.serverFeedbackJSON.getJSONArray("iap_cloud_sync");
                                    }
                                }
                            }

                            //Subscription pack from server
                            if (ExtensionManager.serverFeedbackJSON != null && ExtensionManager.serverFeedbackJSON.has(SUB_IAP_CONFIG_SDTC_SYSTEM)) {
                                // Subscription data always comes from the first server feedback,
                                // whichever source supplied the iap config.
                                subConfigJSON = ExtensionManager.serverFeedbackJSON.getJSONObject(SUB_IAP_CONFIG_SDTC_SYSTEM).getJSONObject("params");
                            }

                            // Reached only if every step above succeeded; any exception lands in
                            // the catch and reports the module as failed instead, while configs
                            // already assigned before the exception are kept.
                            InitTracker.onModuleInitSuccessful("DynamicIap");
                        } catch (Exception e) {
                            try {
                                InitTracker.onModuleFailedToInit("DynamicIap");
                                Debug.print("getDynamicFeedback Server Response exception");
                                e.printStackTrace();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                break readOffer;
                            }
                        }

                        //if found "offer" from the server response
                        try {
                            // A missing server feedback throws here and is caught, leaving
                            // offerConfigJSON as it was.
                            if (ExtensionManager.serverFeedbackJSON.has("offer")) {
                                offerConfigJSON = ExtensionManager.serverFeedbackJSON.getJSONObject("offer");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    /*Overwriting sub config in case of testing*/
                    if(useTestSubJson){
                        // Runs even after the break, so a test subscription file always overrides
                        // whatever the server sent.
                        String subIapJsonString = Utility.readJsonFromPath(true, "sub_iap_test.json");
                        try {
                            subConfigJSON = new JSONObject(subIapJsonString);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        // Called whichever path was taken above, including after failures, so
                        // DynamicIAPManager may receive nulls or values left from an earlier run;
                        // saveData only runs if init does not throw.
                        DynamicIAPManager.init(iapConfigJSON, iapCloudSyncJSON, offerConfigJSON, subConfigJSON);
                        saveData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

/*This method is used to request the dynamic config from the server*/
    public static String requestDynamicConfig(boolean isThisDynamicConfigRequest, DictionaryKeyValue gameParameters) {
        JSONObject serverFeedback = null;
        // Starts from the shared request parameters, then copies the game parameters key by key so
        // they override defaults of the same name.
        DictionaryKeyValue serverFeedbackData = Utility.getRequestParameters();
        if (gameParameters != null) {
            Object[] keys = gameParameters.getAllKeys();
            Object[] values = gameParameters.getAllValues();
            for (int i = 0; i < keys.length; i++) {
                serverFeedbackData.put(keys[i], values[i]);
            }
        }
        if (isThisDynamicConfigRequest) serverFeedbackData.put("DynamicConfigOnlyRequest", "true");
        String dataString = Utility.getParametersAsString(serverFeedbackData);
        String strResponse = Utility.getStringResponseFromServer(ExtensionManager.feedbackURL, dataString, "POST");
        Debug.print("getDynamicFeedback Server Response " + strResponse);

        // For a dynamic-config-only request, the raw response text is returned and no static state
        // changes; otherwise the reply updates iapConfigJSON when it has an iap object, and null
        // is returned.
        if (isThisDynamicConfigRequest) return strResponse;
        try {
            serverFeedback = new JSONObject(strResponse);
            // Only iapConfigJSON is replaced; DynamicIAPManager.init is not called again here.
            if (serverFeedback.has("iap")) iapConfigJSON = serverFeedback.getJSONObject("iap");
        } catch (Exception e) {
            Debug.print("getDynamicFeedback Server Response exception");
            e.printStackTrace();
        }

        return null;
    }

    public static void fulfillNotificationReward() {
        try {

            // The payload from a tapped notification arrives in the launching intent's extras;
            // when there are no extras at all, the payload saved in Storage is used instead.
            Bundle bundle = ((Activity) ExtensionManager.context).getIntent().getExtras();
            JSONObject json = null;
            boolean shouldModify = false;
            int maxTime = -1;

            // The countdown works like this: a payload with max_session 3 in the intent gives the
            // rewards with isTapped true and saves 2. Later launches without extras give the
            // rewards with isTapped false and save 1, then give them once more and remove the
            // entry. A max_session of -1 rewards once with modifySave false and saves nothing, and
            // 0 rewards nothing.
            if (bundle != null) {
                // An intent with extras but no payload_data skips both sources, so the stored
                // countdown is not consumed on that launch.
                if (bundle.containsKey("payload_data")) {
                    Bundle extras = ((Activity) ExtensionManager.context).getIntent().getExtras();

                    if (extras != null && extras.containsKey("payload_data")) {
                        json = new JSONObject(extras.getString("payload_data"));
                        JSONArray array = json.getJSONArray("rewards");
                        String[] list = new String[array.length()];
                        for (int i = 0; i < array.length(); i++) {
                            list[i] = array.get(i).toString();
                        }
                        maxTime = json.getInt("max_session");
                        // Rewards are only delivered while a listener is set; without one, the
                        // payload is neither used nor saved.
                        if (dynamicConfigListener != null && (maxTime == -1 || maxTime > 0)) {
                            dynamicConfigListener.onRewardReceived(list, true, maxTime != -1);
                            shouldModify = maxTime != -1;
                            Log.d(TAG, "Notification Intent received " + Arrays.toString(list));
                        }
                    }
                }
            } else {
                String json_coll = Storage.readData("DynamicNotificationPayload", null);

                if (json_coll != null) {
                    json = new JSONObject(json_coll);
                    JSONArray array = json.getJSONArray("rewards");
                    String[] list = new String[array.length()];
                    for (int i = 0; i < array.length(); i++) {
                        list[i] = array.get(i).toString();
                    }
                    maxTime = json.getInt("max_session");
                    if (dynamicConfigListener != null && maxTime > 0) {
                        dynamicConfigListener.onRewardReceived(list, false, true);
                        shouldModify = true;
                        Log.d(TAG, "Notification Intent From Storage " + Arrays.toString(list) + " Time left " + maxTime);
                    }
                }
            }

            // json is non-null whenever shouldModify is true, since shouldModify is only set after
            // json was parsed.
            if (shouldModify && maxTime - 1 > 0) {
                json.put("max_session", maxTime - 1);
                Storage.saveData("DynamicNotificationPayload", json.toString());
            } else if (shouldModify) {
                Storage.removeData("DynamicNotificationPayload");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies every key of the iap config's save_data object into Utility.saveData; because a
     * single try wraps the loop, one failing key stops the rest.
     */
    private static void saveData() {
        try {
            if (iapConfigJSON != null && iapConfigJSON.has("save_data")) {
                JSONObject saveData = iapConfigJSON.getJSONObject("save_data");
                Iterator<String> iter = saveData.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    if (saveData.getString(key) != null) {
                        Utility.saveData(key, saveData.getString(key));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //PUBLIC API
    public static String getDirectoryPath(String nameOfDirectoryToMake) {
        // getDir creates the directory if needed, in the app's private storage.
        File directory = ((Context) ExtensionManager.context).getDir(nameOfDirectoryToMake, Context.MODE_PRIVATE);
        return directory.getPath();
    }
    private String subDirPath;
    /**
     * Resolved once per instance and cached in subDirPath.
     */
    public String getSubDirPath() {
        if(subDirPath==null){
            subDirPath= getDirectoryPath(SUB_DYNAMIC_IAP_DIR);
        }
        return subDirPath;
    }

    public static String onSpotChanged(int spotId) {
        String spot = null;
        // Ids 0 to 8 and 10 map to spot names; 9 and any other id give a null spot, clear
        // IapImpl.spotToPurchase and reset currentSpot to -1.
        switch (spotId) {
            case 0:
                spot = "menu";
                break;
            case 1:
                spot = "level_select";
                break;
            case 2:
                spot = "character_select";
                break;
            case 3:
                spot = "level_loading";
                break;
            case 4:
                spot = "level_pause";
                break;
            case 5:
                spot = "level_complete";
                break;
            case 6:
                spot = "level_over";
                break;
            case 7:
                spot = "help";
                break;
            case 8:
                spot = "credits";
                break;
            case 10:
                spot = "shop";
                break;
            default:
                IapImpl.spotToPurchase = null;
                currentSpot=-1;
                break;
        }
        currentSpotString = spot;
        // Listeners run only when the id differs from the last one seen. For an unknown id such as
        // 9, the default branch has just set currentSpot to -1, so the check passes on every call
        // and the listeners are told of a null spot each time.
        if (currentSpot != spotId && !listeners.isEmpty()) {
            printDebug("onSpotChanged");
            currentSpot = spotId;
            final String finalSpot = spot;
            // Evaluation runs on a new thread so the caller gets the spot name back without
            // waiting for the listeners.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (DynamicConfigManager dynamicIAPManager : listeners) {
                        dynamicIAPManager.evaluateSpot(finalSpot);
                    }
                }
            }).start();
        }

        return spot;
    }

    public abstract void registerSpot(DictionaryKeyValue spotList, String isEnabledKey);

    /**
     * Called by onSpotChanged on a background thread with the spot name, which is null for unknown
     * ids.
     */
    public abstract void evaluateSpot(String spot);

    //Listener
    public interface DynamicConfigListener {

        void onTransactionComplete(DynamicIAPProduct dynamicIAPProduct);

        void onActionComplete(DynamicIAPProduct dynamicIAPProduct, String key);

        void onDynamicIAPReady(DynamicIAPProduct dynamicIAPProduct, boolean isDisplayed);

        /**
         * isTapped is true when the rewards came from the notification intent and false when they
         * were read from Storage; modifySave tells whether a session countdown is being kept.
         */
        void onRewardReceived(String[] rewardsList, boolean isTapped, boolean modifySave);

        /**
         * Receives the iap_pack object of the first server feedback from
         * initializeServerResponseConfigs.
         */
        void onIapPackReceived(JSONObject iapPackJSON);

        void onDynamicIAPCloud(DictionaryKeyValue cloudSyncList);
    }

    public static void setDynamicConfigListener(DynamicConfigListener dynamicConfigListener) {
        DynamicConfigManager.dynamicConfigListener = dynamicConfigListener;
    }

    public static void addListeners(DynamicConfigManager dynamicIAPManager) {
        listeners.add(dynamicIAPManager);
    }

    /**
     * Logs through Debug.print with a class prefix; the debug flag is not checked here.
     */
    private static void printDebug(String s) {
        Debug.print("<<DynamicConfigManager>> " + s);
    }

    public static void onInternetConnected() {
        // Refreshes only iapConfigJSON, through a full server request with no extra game
        // parameters.
        requestDynamicConfig(false,null);
    }
}
