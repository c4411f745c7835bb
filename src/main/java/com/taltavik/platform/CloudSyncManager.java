/*
 * Keeps a static map of cloud-synced key/value pairs, bridges it to local preferences and Storage,
 * and acts as the single listener for the cloudstore extension. init must run first to store the
 * preferences and register the singleton. The map stays null until a successful sync hands it
 * over, and until then saves are dropped and reads return the default. commit copies preferences
 * into the map before pushing it to the server, and a completed sync copies the map back into
 * Storage.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Preferences;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.cloudstore.CloudSyncListener;

import java.util.Map;

public class CloudSyncManager implements CloudSyncListener {
    private static Preferences prefs;
    private static Map<String, String> data;
    private static CloudSyncManager instance = null;

    private CloudSyncManager() {
        instance = this;
    }

    private static long lastSyncTime;

    public static CloudSyncManager getInstance() {
        if (instance == null)
            instance = new CloudSyncManager();
        return instance;
    }

    public static void init(Preferences prefs) {
        CloudSyncManager.prefs = prefs;
        com.taltavik.riextensions.cloudstore.CloudSyncManager.setCloudSyncListener(getInstance());
    }

    public static void saveData(String key, String value) {
        if (data == null) {
            Debug.print("Data object is not retrieved from extension manager");
            return;
        }
        data.put(key, value);
    }

    public static String getData(String key, String defaultVal) {
        if (data == null) {
            Debug.print("Data object is not retrieved from extension manager");
            return defaultVal;
        }
        if (data.get(key) != null)
            return data.get(key);
        return defaultVal;
    }

    public static void commit() {
        if (data == null)
            return;
        // Flushing first writes pending preference changes before their full contents are read
        // back.
        prefs.flush();
        Map<String, ?> tempData = prefs.get();
        Object keys[] = tempData.keySet().toArray();
        for (Object key : keys) {
            // Keys listed in Storage.localKeys are kept off the cloud copy; every other preference
            // value is cast to String, so each is expected to be a string.
            if (Storage.localKeys.contains(key))
                data.remove(key);
            else
                data.put((String) key, (String) tempData.get(key));
        }

        com.taltavik.riextensions.cloudstore.CloudSyncManager.commitDataToServer();

    }

    public static void printAllDataOnCLoud() {
        for (String key : data.keySet()) {
            Debug.print(key + " = " + data.get(key));
        }
    }

    public static void RESET_EVERYTHING() {

        // Only acts when debug is enabled; otherwise the call does nothing.
        if (Debug.enabled) {
            Debug.print("!!!!!!!!!!!!!!!!WARNING!!!!!!!!!!!!!!!!!! Resetting cloud data");
            data.clear();
            com.taltavik.riextensions.cloudstore.CloudSyncManager.commitDataToServer();
        }
    }

    @Override
    public void onCloudSyncInitialized(boolean initialized) {
        Debug.print("onCloudSyncInitialized(" + initialized + ")");
    }

    @Override
    public void onCloudSyncComplete(boolean success) {
        try {
            Debug.print("onCloudSyncComplete(" + success + ")");
            if (success) {
                CloudSyncManager.data = com.taltavik.riextensions.cloudstore.CloudSyncManager.getData();
            }

            if (data == null) {
                Debug.print("Data object is not retrieved from extension manager");
                return;
            }
            // Cloud values are written into Storage first, then everything Storage's map returns
            // is merged back into the cloud map, overwriting equal keys.
            for (String key : data.keySet()) {
                Debug.print("CLOUDSYNCMANAGER: OnCloudSyncComplete Listnr");
                Storage.saveData(key, data.get(key));
            }

            Map<String, String> tempData = Storage.getDataInMap();
            data.putAll(tempData);

            IAPManager.init();
        } catch (Exception e) {
            Debug.print("Cloud sync manager error updating HUD container");
        }

    }

    @Override
    public void onDefaultCloudSyncComplete() {

    }

    @Override
    public int onConflict(Map<String, String>[] conflictingStates) {
        // Every conflict is answered with 0 without inspecting the states.
        Debug.print("Conflicting states received");
        return 0;
    }

    @Override
    public void onDataCommitComplete(boolean success) {
        Debug.print("onDataCommitComplete(" + success + ")");
    }

}
