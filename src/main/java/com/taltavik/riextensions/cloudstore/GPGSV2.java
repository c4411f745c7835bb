/*
 * Manages Google sign-in for Play Games with the Drive app-folder and Games Lite scopes, and
 * tracks the connection in a four-state machine. connect tries a silent sign-in from the last
 * signed-in account and otherwise launches the sign-in activity. That activity's result comes back
 * through onActivityResult because init registers an instance as a lifecycle listener. Every
 * successful sign-in notifies GPGS and starts a blocking cloud fetch in GoogleGameSyncV2, and
 * every sign-out or failure tells both modules the connection is gone. init must run first, and
 * the thread pool here is also used by the cloud sync classes.
 */
package com.taltavik.riextensions.cloudstore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.LifeCycleEventListener;
import com.taltavik.riextensions.gpgs.GPGS;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class GPGSV2 implements LifeCycleEventListener {

    /**
     * Created lazily by getExecutor and shared with the cloud sync classes for background work and
     * task callbacks.
     */
    private static ThreadPoolExecutor executor = null;
    private final static int numCores = Runtime.getRuntime().availableProcessors();
    enum GPGSConnectionStates{
        SIGNING_IN,
        SIGNING_OUT,
        SIGNED_IN,
        SIGNED_OUT
    }
    /**
     * Guards connect and disconnect: connect acts only from SIGNED_OUT and disconnect only from
     * SIGNED_IN, so repeated calls during a transition are ignored.
     */
    private static GPGSConnectionStates currentState = GPGSConnectionStates.SIGNED_OUT;

    public static ThreadPoolExecutor getExecutor() {
        if (executor == null) {
            // Core and maximum size are both twice the processor count, e.g. 8 threads on 4 cores;
            // the unbounded queue holds extra tasks instead of rejecting them, and core threads do
            // not time out by default, so the keep-alive does not reclaim them.
            executor = new ThreadPoolExecutor(numCores * 2, numCores * 2, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        }
        return executor;
    }

    private static GoogleSignInClient mSignInClient;
    private static GoogleSignInOptions options;
    /**
     * Request code that onActivityResult matches to pick out the sign-in activity's result.
     */
    private static final int RC_SIGN_IN = 9001;
    private static GoogleSignInAccount signedInAccount;


    public static void init(){
        currentState = GPGSConnectionStates.SIGNED_OUT;
        // Registering an instance with the extension listeners is what routes the sign-in activity
        // result to onActivityResult.
        ExtensionManager.listeners.add(new GPGSV2());
        getExecutor();
        options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(Drive.SCOPE_APPFOLDER)
                .requestScopes(Games.SCOPE_GAMES_LITE)
                .build();
        // Build a GoogleSignInClient with the options specified above.
        mSignInClient = GoogleSignIn.getClient((Context) ExtensionManager.context, options);
        InitTracker.onModuleInitSuccessful("GPGS");
    }

    public static void connect(){
        // A successful sign-in runs the cloud fetch, which blocks with Tasks.await and is refused
        // on the main UI thread, so connect must be called from a background thread.
        if(Utility.isMainUIThread()){
            return;
        }
        // Without init there is no client, so the call does nothing.
        if(mSignInClient ==null){
            return;
        }
        if(currentState == GPGSConnectionStates.SIGNED_OUT) {
            currentState = GPGSConnectionStates.SIGNING_IN;
            log("Trying to connect...");
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount((Context) ExtensionManager.context);
            // An account that already holds every requested scope signs in without any UI.
            if (GoogleSignIn.hasPermissions(account, options.getScopeArray())) {
                currentState = GPGSConnectionStates.SIGNED_IN;
                signedInAccount = account;
                GPGS.handleGPGSConnectedCallback();
                GoogleGameSyncV2.onSignIn(signedInAccount);
                log("Player Singed in successfully " + signedInAccount.getDisplayName());
            } else {
                // The state stays SIGNING_IN until onActivityResult receives the outcome.
                Intent signInIntent = mSignInClient.getSignInIntent();
                ((Activity) ExtensionManager.context).startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        }


    }

    public static void showAchievements(){

    }

    public static void showLeaderBoards(){
    }

    public static void disconnect(){
        if(Utility.isMainUIThread()){
            return;
        }
        // Only a fully signed-in session is signed out; a sign-in that is still in progress is
        // left alone.
        if(currentState == GPGSConnectionStates.SIGNED_IN && mSignInClient != null) {
            currentState = GPGSConnectionStates.SIGNING_OUT;
            Task<Void> task = mSignInClient.signOut();
            // Runs on the executor whether or not sign-out succeeded, so local state is cleared
            // and both modules are told the connection is gone.
            task.addOnCompleteListener(getExecutor(), new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    currentState = GPGSConnectionStates.SIGNED_OUT;
                    signedInAccount = null;
                    GPGS.handleGPGSFailedCallback();
                    GoogleGameSyncV2.onSignOut();
                    log("Player Singed out successfully");
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object data) {

        // Results for other request codes are ignored here.
        if (requestCode == RC_SIGN_IN) {
            Intent intent = (Intent)data;
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
            if(result.isSuccess()) {
                // The signed in account is stored in the result.
                signedInAccount = result.getSignInAccount();
                currentState = GPGSConnectionStates.SIGNED_IN;

                // onActivityResult arrives on the main UI thread, where the fetch started by
                // onSignIn would refuse to run, so the callbacks are moved to the executor.
                getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        GPGS.handleGPGSConnectedCallback();
                        GoogleGameSyncV2.onSignIn(signedInAccount);
                    }
                });
                log("Connected..."+signedInAccount);
            }else{
                String message = result.getStatus().getStatusMessage();
                log(" "+message);
                // The status message is shown to the player only when the API supplies one.
                if (message != null) {
                    new AlertDialog.Builder((Context) ExtensionManager.context)
                            .setMessage(message)
                            .setNeutralButton(android.R.string.ok, null)
                            .show();
                }
                // Returning to SIGNED_OUT lets a later connect retry the sign-in.
                currentState = GPGSConnectionStates.SIGNED_OUT;
                getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        GPGS.handleGPGSFailedCallback();
                        GoogleGameSyncV2.onSignOut();
                    }
                });
            }
        }
    }


    private static void log(String str){
        Debug.print("GPGSV2>> "+str);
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

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }
}
