/*
 * Declares every call the extension game manager makes into the game that hosts it. The interface
 * has no fields, so the stored values, the current view and the level state all live in the game
 * that implements it.
 */
package com.taltavik.ext_gamemanager;

import com.taltavik.ext_gamemanager.assetbundles.GameViewInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * What the extension game manager asks of the game it runs in: screen, views, levels, bundles,
 * stored values, dialogs and the platform life cycle.
 */
public interface GameClientInterface {
    Object getCustomView(int parts, int par, int lastPart);

    Object getCustomPopup(int parts, int par, int lastPart);

    String[] getIgnoredBundleNames();

    String[] getRequiredBundleNames();

    String[] getExtraBundleNames();

    Object getExtraObject();

    int getCurrentLevelTime();

    boolean isOverlayActive();

    int getScreenWidth();

    void pausePlatform();

    void reloadGame();

    int getCurrentViewId();

    void setOffset(float x, float y);

    String getCurrentLevelName();

    /**
     * The returned handle declares no methods, so the manager can only hold it, pass it back or
     * compare it.
     */
    GameViewInterface getCurrentView();

    void removeStoredValue(String key);

    /**
     * Raw Map, so keys and values come back as Object and callers must cast them.
     */
    Map getAllStoredValues();

    String getStoredValue(String key, String defaultVal);

    void storeValue(String key, String val);

    int getExitViewId();

    float getFrameTime();

    void resumePlatform();

    /**
     * The buttons are varargs, so a dialog can be shown with none.
     */
    void showDialog(String heading, String str, boolean showAdsVideo, DialogBoxButtonInfo... dialogBoxButtonInfo);

    boolean isGameRunning();

    int getScreenHeight();

    boolean isTestBuild();

    void exitGame();

    void reportCrash(int reason);

    String getDeviceUID();

    /**
     * Raw HashMap, read the same way as getAllStoredValues.
     */
    HashMap getDebugInfo();

    String[] getBundledLevelNames();

    Map getExtraConfig();

    int getCurrentLevelIndex();

    String getExtraInfo();

    String getCurrentLevelShortName();

    void setPaused(boolean paused);

    void closeCurrentView();
}
