/*
 * Static facade that game code calls to read synced key-value data and to push local data to the
 * cloud through GoogleGameSyncV2. Commits run on the shared GPGSV2 executor because the underlying
 * commit blocks and refuses the main UI thread, and their outcome reaches the single static
 * CloudSyncListener. After a successful sign-in fetch, GoogleGameSyncV2 calls handleFetchCallback
 * so the listener learns that fresh data is available.
 */
package com.taltavik.riextensions.cloudstore;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.LifeCycleEventListener;
import com.taltavik.riextensions.cloudstore.implementations.GameSync;
import com.taltavik.riextensions.platformUtilities.PlatformUtilities;
import com.taltavik.riextensions.ui.dialogbox.DialogboxListener;
import com.taltavik.riextensions.utilities.Debug;

import java.util.Map;

public class CloudSyncManager implements LifeCycleEventListener, DialogboxListener, PlatformUtilities.PlatformUtilitiesListener {

    public static final boolean canWriteLocalStorage = true;
    static GameSync syncClient;
    private static CloudSyncManager instance = null;
    private static CloudSyncListener listener;

    public static void d(String s) {
        Debug.print("CloudSyncManager >> " + s);
    }


    /**
     * Each construction overwrites the shared instance, so the last object built is the one
     * getInstance returns.
     */
    public CloudSyncManager() {
        instance = this;
    }

    public static CloudSyncManager getInstance() {
        if (instance == null) {
            instance = new CloudSyncManager();
        }
        return instance;
    }

    /**
     * Only one listener is held: setting a new one replaces the previous one, and null silences
     * every callback.
     */
    public static void setCloudSyncListener(CloudSyncListener listener) {
        d("CloudSyncListener set to " + listener);
        CloudSyncManager.listener = listener;
    }

    public static boolean isReadyToSync() {
        return syncClient.isReadyToSync();

    }

    public static boolean isReadyToAccessData() {
        return syncClient.isReadyToAccessData();
    }

    public static Map<String, String> getData() {
        return GoogleGameSyncV2.getData();
    }

    /**
     * Falls back to defaultValue when the map has no entry for key or maps it to null.
     */
    public static String getValue(String key , String defaultValue){
        String value = syncClient.getData().get(key);
        return value!= null? value : defaultValue;
    }

    public static boolean isReadyToCommitData() {
        return syncClient.isReadyToCommitData();
    }

    public static void commitDataToServer() {
        // When GPGS is disabled nothing is committed and no callback fires.
        if (ExtensionManager.isGPGSEnabled()) {
            // The commit blocks on network tasks and returns false on the main UI thread, so it is
            // handed to the shared executor.
            GPGSV2.getExecutor().execute(new Runnable() {
                @Override
                public void run() {

                    final boolean success;
                    success = GoogleGameSyncV2.commitData();
                    // A successful commit leaves the sync state at COMMITING, so it is reset to
                    // IDLE here to let later fetches and commits run; a failed commit produces no
                    // listener callback.
                    if (success) {
                        if (listener != null) listener.onDataCommitComplete(true);
                        GoogleGameSyncV2.currentState = GoogleGameSyncV2.GameSyncStates.IDLE;
                    }

                }
            });
        }
    }

    public static void syncAndRestart(String mandatoryVersion) {
      }

    public static void syncGame() {
    }

    public static void _init() {
        d("_init");
    }

    /**
     * Always reports success; the caller invokes it only after a fetch has returned data.
     */
    public static void handleFetchCallback() {
        if (listener != null) listener.onCloudSyncComplete(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object data) {
    }


    @Override
    public void onBackKey(Object activity) {
    }

    @Override
    public void onExit(Object activity) {
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {

    }

    @Override
    public void onPause(Object activity) {
    }

    @Override
    public void onResume(Object activity) {
        d("onResume()");
    }

    @Override
    public void onStart() {
        d("onStart()");
    }

    @Override
    public void onStop() {
        d("onStop()");
    }

    @Override
    public void onButtonClicked(int requestID, int index, Runnable[] onClickEvents) {
    }

    @Override
    public void userInputReceived(int requestID, String input) {
    }
}
