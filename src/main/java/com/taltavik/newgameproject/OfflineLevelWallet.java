/*
 * Keeps static state for a wallet of offline levels. The count grows on qualifying levels, shrinks
 * when one is used, and is saved to Storage on every change. The config comes from remote config,
 * or from a copy cached in Storage. Parsing it also starts an ad blocker check, and if no blocker
 * is found, ad downloads begin. initialize() must run before parseConfig(), because a config
 * carrying a detection duration calls methods on detectionTimer.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Timer;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionConstants;
import com.taltavik.riextensions.admanager.AdBlockerStatusListener;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineLevelWallet {

    public static boolean adBlockerDetected;
    public static Timer detectionTimer;
    public static boolean enabled;
    public static String removeAdsSku = "";
    public static int showAfterLevel = 2;
    /**
     * Stays 0 until a config sets it. addLevelToWallet then clamps the count to 0.
     */
    public static int maxLevelCount;
    public static int incrementPerLevel;
    public static int levelsInWallet;
    public static JSONArray domainsToCheck;

    public static boolean isAdBlockerDetected() {
        return adBlockerDetected;
    }

    public static boolean setAdBlockerDetected(boolean val) {
        adBlockerDetected = val;
        return adBlockerDetected;
    }

    public static void checkAdBlocker(){
        if(!enabled){return;}
        if(domainsToCheck == null){return;}
        // The flag is cleared before the asynchronous result arrives. Until the listener fires,
        // the wallet reports no blocker.
        adBlockerDetected = false;
        AdManager.detectAdBlocker(domainsToCheck, new String[]{"middle"}, new AdBlockerStatusListener() {
            @Override
            public void onAdBlockerStatus(boolean status) {
                OfflineLevelWallet.setAdBlockerDetected(status);
                if(!OfflineLevelWallet.isAdBlockerDetected()) {
                    AdManager.downloadAd("middle");
                    AdManager.downloadAd("video1");
                }
            }
        });
    }

    public static int getLevelsInWallet() {
        return levelsInWallet;
    }

    public static void addLevelToWallet() {
        if(!enabled){return;}
        // For example, with showAfterLevel 2, level ID 0 (level 1) adds nothing and ID 1 (level 2)
        // adds incrementPerLevel. The sum is capped at maxLevelCount.
        if(LevelInfo.getCurrentLevel().getID() + 1 < showAfterLevel){return;}
        levelsInWallet = levelsInWallet + incrementPerLevel;
        if(levelsInWallet >= maxLevelCount){levelsInWallet = maxLevelCount;}
        Storage.saveData("numberOfOfflineLevelsInWallet", levelsInWallet + "");
        System.out.println("offlineLevels: " + levelsInWallet);
    }

    public static void initialize(){
        adBlockerDetected = false;
        enabled = false;
        // This large duration only applies until a config supplies
        // adblockerDetectionDurationInSeconds.
        detectionTimer = new Timer(999999f);
    }

    public static boolean isAdBlockerActive(){
        return adBlockerDetected;
    }

    public static void removeLevelFromWallet(){
        if(!enabled) {return;}
        // Uses <= where the add uses <, so the level equal to showAfterLevel adds to the wallet
        // but does not spend from it. The count never drops below 0.
        if(LevelInfo.getCurrentLevel().getID() + 1 <= showAfterLevel){return;}
        levelsInWallet--;
        if(levelsInWallet < 0){levelsInWallet = 0;}
        Storage.saveData("numberOfOfflineLevelsInWallet", levelsInWallet + "");
        System.out.println("offlineLevels: " + levelsInWallet);
    }

    public static void parseConfig(String config) throws JSONException {
        JSONObject object = new JSONObject(config);
        // "enabled" is required; if it is missing, getString throws a JSONException. The other
        // keys are optional and keep their previous values when absent. Numbers are read as
        // strings and parsed with Integer.parseInt.
        enabled = Boolean.parseBoolean(object.getString("enabled"));
        if(object.has("maxOfflineLevelCount")) {
            maxLevelCount = Integer.parseInt(object.getString("maxOfflineLevelCount"));
        }
        if(object.has("OfflineLevelCountIncrementPerOnlinePlayedLevel")) {
            incrementPerLevel = Integer.parseInt(object.getString("OfflineLevelCountIncrementPerOnlinePlayedLevel"));
        }
        if(object.has("remove_ads_sku")){
            removeAdsSku = object.getString("remove_ads_sku");
        }
        if(object.has("show_after_level")){
            showAfterLevel = Integer.parseInt(object.getString("show_after_level"));
        }
        if(object.has("domainsToCheckForAdBlocker")){
            domainsToCheck = object.getJSONArray("domainsToCheckForAdBlocker");
        }
        if(object.has("adblockerDetectionDurationInSeconds")){
            detectionTimer.reInitialize((float) object.getInt("adblockerDetectionDurationInSeconds"));
            detectionTimer.activate();
        }
        checkAdBlocker();
    }

    public static void loadLevelsFromStorage(){
        // Defaults to 0 when nothing is stored. Non-numeric stored text throws
        // NumberFormatException.
        levelsInWallet = Integer.parseInt(Storage.readData("numberOfOfflineLevelsInWallet", "0"));
    }

    public static void fetchConfig(boolean localStorge){
        try {
            // A non-empty remote value takes precedence and is cached in Storage for later runs.
            // The cached copy is parsed only when localStorge is true and the remote value is null
            // or empty. Exceptions are printed, which can leave the config partly applied.
            if (RemoteConfigManager.getValueOrDefault(ExtensionConstants.offlineLevelWalletKey, null) != null &&
                    !RemoteConfigManager.getValueOrDefault(ExtensionConstants.offlineLevelWalletKey, null).equalsIgnoreCase("")) {
                parseConfig(RemoteConfigManager.getValueOrDefault(ExtensionConstants.offlineLevelWalletKey, null));
                Storage.saveData(ExtensionConstants.offlineLevelWalletKey, RemoteConfigManager.getValueOrDefault(ExtensionConstants.offlineLevelWalletKey, null));
            }else if(localStorge && !Storage.readData(ExtensionConstants.offlineLevelWalletKey, "").equals("")){
                parseConfig(Storage.readData(ExtensionConstants.offlineLevelWalletKey, ""));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void refreshAdBlockerCheck(){
        // Re-runs the check only while enabled, when the timer's update() returns true and no
        // blocker has been detected yet.
        if(enabled && detectionTimer.update()){
            if(!adBlockerDetected) {
                checkAdBlocker();
            }
        }
    }

}
