/*
 * Static wrapper over Google Play Games Services that acts only when
 * ExtensionManager.isGPGSEnabled() is true. init starts GPGSV2 and GoogleGameSyncV2. When the
 * feature is off, init instead reports the "GPGS" module to InitTracker as successful. Connection
 * results reach a single stored GPGSConnectionListener through the two handle callbacks.
 */
package com.taltavik.riextensions.gpgs;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.GPGSConnectionListener;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.LifeCycleEventListener;
import com.taltavik.riextensions.cloudstore.GPGSV2;
import com.taltavik.riextensions.cloudstore.GoogleGameSyncV2;
import com.taltavik.riextensions.utilities.Debug;

/**
 * This is a wrapper class for Google Play Game Service
 *
 */
public class GPGS implements LifeCycleEventListener {
    /**
     * Returned by connect. Success means GPGSV2.connect() was called, not that a connection was
     * made; failed means the feature is disabled.
     */
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_FAILED = 2;

    /**
     * Holds one listener at a time. setGPGSListener replaces it, and the handle callbacks skip
     * delivery while it is null.
     */
    private static GPGSConnectionListener gpgsConnectionListener;

    private GPGS(){

    }

    public static boolean isConnected() {
        return false;
    }

    public static void init() {
        if (ExtensionManager.isGPGSEnabled()) {
            GPGSV2.init();
            GoogleGameSyncV2.init();
        } else {
            // Reports success to InitTracker even though nothing is started.
            InitTracker.onModuleInitSuccessful("GPGS");
        }
        Debug.print("GPGS init");
    }

    public static int connect() {
        if (ExtensionManager.isGPGSEnabled()) {
            GPGSV2.connect();
            return STATUS_SUCCESS;
        }

        return STATUS_FAILED;
    }

    public static void disconnect() {
        Debug.print("GPGS disconnect");
        if (ExtensionManager.isGPGSEnabled()) {
            GPGSV2.disconnect();
        }
    }


    public static void submitScore(String LEADERBOARD_ID, long score) {
        if (ExtensionManager.isGPGSEnabled()) {

        }
    }

    public static void showLeaderBoard(String LEADERBOARD_ID) {
        if (ExtensionManager.isGPGSEnabled()) {

        }
    }

    public static void showAchievements() {

    }


    public static void showAllLeaderboards() {
        if (ExtensionManager.isGPGSEnabled()) {

        }
    }

    public static void unlockAchievement(String ACHIEVEMENT_ID) {
        if (ExtensionManager.isGPGSEnabled()) {

        }
    }

    public static void incrementAchievement(String ACHIEVEMENT_ID, int steps) {

    }

    /**
     * Forwards a successful connection to the listener and does nothing when none is set.
     */
    public static void handleGPGSConnectedCallback(){
        if(gpgsConnectionListener != null){
            gpgsConnectionListener.onConnected();
        }
    }

    /**
     * Forwards a failed connection the same way, and also does nothing without a listener.
     */
    public static void handleGPGSFailedCallback(){
        if(gpgsConnectionListener != null){
            gpgsConnectionListener.onConnectionFailed();
        }
    }

    public static void setGPGSListener(GPGSConnectionListener tempListener){
        gpgsConnectionListener = tempListener;
    }

    // Implemented Life cycle methods
    @Override
    public void onPause(Object tempContext) {

    }

    @Override
    public void onResume(Object tempContext) {

    }

    @Override
    public void onExit(Object tempContext) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onActivityResult(int response, int requestCode, Object data) {

    }

    @Override
    public void onFocusChanged(boolean hasFocus) {

    }

    @Override
    public void onBackKey(Object activity) {

    }

}
