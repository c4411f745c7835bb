/*
 * Keeps the game's key-value data as JSON in one Play Games snapshot and moves it between the
 * device and the cloud. On sign-in it opens and reads the snapshot, parses it into the in-memory
 * blob, discards the open snapshot and tells CloudSyncManager the fetch is done. A commit opens
 * the snapshot again, overwrites its contents with the local preferences and commits it. The IDLE,
 * FETCHING and COMMITING states keep a fetch or commit from starting while another runs, and both
 * blocking methods return false on the main UI thread.
 */
package com.taltavik.riextensions.cloudstore;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONException;

public class GoogleGameSyncV2 {
    public static final String DEFAULT_SNAPSHOT_NAME = "gameKVStorage";
    /**
     * Snapshot left open by the latest fetch; commitData writes into it, and onSignIn discards it
     * after a read-only fetch.
     */
    private static Snapshot fetchedSnapshot = null;
    private static SnapshotsClient snapshotsClient = null;
    private static GoogleSignInAccount signedInAccount = null;
    private static ThreadPoolExecutor executor = null;
    /**
     * In-memory copy of the stored data, replaced by a fetch that reads bytes and by each commit.
     */
    private static DataBlob blob = null;


    enum GameSyncStates{
        IDLE,
        FETCHING,
        COMMITING
    }
    /**
     * Public because CloudSyncManager resets it to IDLE after a successful commit.
     */
    public static GameSyncStates currentState = GameSyncStates.IDLE;


    public static void init(){
        currentState = GameSyncStates.IDLE;
        // fetchData registers its task callbacks on this executor, so init must run before any
        // sign-in.
        executor = GPGSV2.getExecutor();
        fetchedSnapshot = null;
        try {
            blob = new DataBlob("{}");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    protected static void onSignIn(GoogleSignInAccount account){
        if(account != null) {
            signedInAccount = account;
            snapshotsClient = Games.getSnapshotsClient((Context) ExtensionManager.context,account);
            boolean success = fetchData();
            // The snapshot was opened only to read, so it is discarded unchanged; commitData opens
            // its own.
            if(fetchedSnapshot != null){
                snapshotsClient.discardAndClose(fetchedSnapshot);
                fetchedSnapshot = null;
            }
            // fetchData leaves the state at FETCHING when it succeeds, so without this reset every
            // later commit would be rejected as busy.
            if(success){
                CloudSyncManager.handleFetchCallback();
                currentState = GameSyncStates.IDLE;
            }

        }
    }

    protected static void onSignOut(){
        snapshotsClient = null;
        signedInAccount = null;
    }

    /**
     * Returns true only when the read produced a byte array, which may be empty; on success the
     * state stays FETCHING and the open snapshot stays in fetchedSnapshot for the caller to close
     * or commit.
     */
    private static boolean fetchData() {
        if(Utility.isMainUIThread()){
            currentState = GameSyncStates.IDLE;
            return false;
        }
        // A busy state rejects this call but is reset to IDLE, so the next call goes through.
        if(currentState != GameSyncStates.IDLE){
            currentState = GameSyncStates.IDLE;
            return false;
        }
        currentState = GameSyncStates.FETCHING;
        if(snapshotsClient==null || signedInAccount == null){
            currentState = GameSyncStates.IDLE;
            return false;
        }

        // Creates the snapshot when it does not exist and lets the service settle conflicting
        // versions by keeping the most recently modified one.
        Task<SnapshotsClient.DataOrConflict<Snapshot>> openTask =
                snapshotsClient.open(DEFAULT_SNAPSHOT_NAME, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED);

        openTask.addOnFailureListener(executor, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                fetchedSnapshot = null;
                e.printStackTrace();
            }
        });

        openTask.addOnCompleteListener(executor, new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
            @Override
            public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                log("onComplete()"+Utility.isMainUIThread());
            }
        });

        // Reads the whole snapshot on an executor thread; a read error discards the snapshot and
        // yields null, which makes the fetch fail.
        Task<byte[]> task = openTask.continueWith(executor, new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>() {
            @Override
            public byte[] then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception {
                fetchedSnapshot = task.getResult().getData();

                byte[] snapshotData;
                try {
                    snapshotData = fetchedSnapshot.getSnapshotContents().readFully();
                } catch (IOException e) {
                    snapshotData = null;
                    snapshotsClient.discardAndClose(fetchedSnapshot);
                    fetchedSnapshot = null;
                }
                return snapshotData;
            }
        });

        try {
            // Tasks.await blocks this thread, which is why the method refuses the main UI thread;
            // a failed open surfaces here as ExecutionException.
            Tasks.await(task);
            byte[] result = task.getResult();

            // The blob is replaced only when bytes were read. A null or empty read keeps the previous blob.
            if(result != null && result.length > 0) blob = new DataBlob(new String(result));
            log("Fetch Snapshot = "+blob.toString());
            // A brand-new empty snapshot yields a zero-length array, so the blob keeps its
            // previous contents, such as the initial empty object, and the fetch still counts as a
            // success.
            if(result != null) return true;

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        currentState = GameSyncStates.IDLE;
        return false;
    }

    public static boolean commitData(){
        if(Utility.isMainUIThread()){
            currentState = GameSyncStates.IDLE;
            return false;
        }
        if(currentState != GameSyncStates.IDLE){
            currentState = GameSyncStates.IDLE;
            return false;
        }
        if(snapshotsClient==null || signedInAccount == null){
            currentState = GameSyncStates.IDLE;
            return false;
        }
        // The fetch supplies the open snapshot to write into; the data it reads is then
        // overwritten by the local preferences, so local data wins.
        boolean fetchSuccess = fetchData();
        if(!fetchSuccess || fetchedSnapshot == null){
            currentState = GameSyncStates.IDLE;
            return false;
        }
        currentState = GameSyncStates.COMMITING;

        blob = new Utility().getClientPreferencesData();
        blob.updateTimeStamp();
        String jsonString = blob.toString();
        log("Sending data : "+jsonString);
        fetchedSnapshot.getSnapshotContents().writeBytes(jsonString.getBytes());
        SnapshotMetadataChange.Builder metadataBuilder = new SnapshotMetadataChange.Builder();
        SnapshotMetadataChange change = metadataBuilder.setDescription("Default").build();
        Task<SnapshotMetadata> commitTask = Games.getSnapshotsClient((Context) ExtensionManager.context,signedInAccount).commitAndClose(fetchedSnapshot, change);
        try {
            Tasks.await(commitTask);
            // On this path the state is left at COMMITING; CloudSyncManager resets it after a
            // successful commit.
            boolean success = commitTask.isSuccessful();
            return success;
        } catch (Exception e) {
            e.printStackTrace();
        }
        currentState = GameSyncStates.IDLE;
        return false;
    }

    private static void log(String str){
        Debug.print("<<GameSyncV2>> "+str);
    }


    public static Map<String,String> getData() {
        try {
            // Returns null when the blob cannot be converted to a map.
            return blob.getKeyValueMap();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
