/*
 * Answers the extension layer's GameClientInterface by forwarding to the game's static state:
 * LevelInfo for level data, GameManager.currentView for the active view, Storage for persisted
 * key/value pairs, and PlatformService, GameGDX and Game for platform and lifecycle actions. Many
 * methods return fixed values such as null, empty arrays or constants. setPaused writes the same
 * Game.isRunning flag that isGameRunning reads. closeCurrentView tears down the active view before
 * loading the view id that getExitViewId reports.
 */
package com.taltavik.gamemanager;

import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.ext_gamemanager.GameClientInterface;
import com.taltavik.newgameproject.AssetsBundleManager;
import com.taltavik.ext_gamemanager.assetbundles.GameViewInterface;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ViewDownloader;
import com.taltavik.newgameproject.dynamicConfig.DynamicConfigClient;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

import java.util.HashMap;
import java.util.Map;

public class ExtensionGameClientInterface implements GameClientInterface {
    @Override
    public Object getCustomView(int parts, int par, int lastPart) {
        return null;
    }

    @Override
    public Object getCustomPopup(int parts, int par, int lastPart) {
        return null;
    }

    @Override
    public String[] getIgnoredBundleNames() {
        return new String[0];
    }

    @Override
    public String[] getRequiredBundleNames() {
        return new String[0];
    }

    @Override
    public String[] getExtraBundleNames() {
        return new String[0];
    }

    @Override
    public Object getExtraObject() {
        return null;
    }

    @Override
    public int getCurrentLevelTime() {
        // Yields 0 when no level is loaded, so callers cannot tell that apart from a level whose
        // total time is zero.
        if (LevelInfo.getCurrentLevel() != null) {
            int totalTime = LevelInfo.getCurrentLevel().getTotalTime();
            return totalTime;
        } else {
            return 0;
        }
    }

    @Override
    public boolean isOverlayActive() {
        GameView gameView = GameManager.currentView;
        // True while a dynamic-config popup is showing or the current view has any sub-view; with
        // no current view only the popup counts.
        return DynamicConfigClient.isPopupShowing() || (gameView != null && gameView.getSubViews().size() > 0);
    }

    @Override
    public int getScreenWidth() {
        return GameGDX.instance.getScreenWidth();
    }

    @Override
    public void pausePlatform() {
        PlatformService.pause();
    }

    @Override
    public void reloadGame() {
        GameGDX.instance.game.reload();
    }

    @Override
    public int getCurrentViewId() {
        GameView gameView = GameManager.currentView;
        // -1 marks that there is no current view.
        if (gameView == null) return -1;
        return gameView.getViewId();
    }

    @Override
    public void setOffset(float x, float y) {

    }

    @Override
    public String getCurrentLevelName() {
        if (LevelInfo.getCurrentLevel() != null) {
            String currentLevel = LevelInfo.getCurrentLevel().getName();
            return currentLevel;
        } else {
            return null;
        }
    }

    @Override
    public GameViewInterface getCurrentView() {
        return GameManager.currentView;
    }

    @Override
    public void removeStoredValue(String key) {
        Storage.remove(key);
    }

    @Override
    public Map getAllStoredValues() {
        return Storage.getAll();
    }

    @Override
    public String getStoredValue(String key, String defaultVal) {
        return Storage.get(key, defaultVal);
    }

    @Override
    public void storeValue(String key, String val) {
        Storage.save(key, val);
    }

    @Override
    public int getExitViewId() {
        // Same id that closeCurrentView loads after tearing down the current view.
        return 505;
    }

    @Override
    public float getFrameTime() {
        return GameManager.frameTime;
    }

    @Override
    public void resumePlatform() {
        PlatformService.resume();
    }

    @Override
    public void showDialog(String heading, String str, boolean showAdsVideo, DialogBoxButtonInfo... dialogBoxButtonInfo) {
        // The id passed to showDialog is looked up from the heading text by PlatformService.
        int val = PlatformService.getDialogId(heading);
        PlatformService.showDialog(val, heading, str, showAdsVideo, dialogBoxButtonInfo);
    }

    @Override
    public boolean isGameRunning() {
        return Game.isRunning;
    }

    @Override
    public int getScreenHeight() {
        return GameGDX.instance.getScreenHeight();
    }

    @Override
    public boolean isTestBuild() {
        return false;
    }

    @Override
    public void exitGame(){
        PlatformService.exitGame();
    }

    @Override
    public void reportCrash(int reason) {
        Game.reportCrash(reason);
    }

    @Override
    public String getDeviceUID() {
        return "d4ef4d74-5804-4991-ac4f-28281bc65bf5";
    }

    @Override
    public HashMap getDebugInfo() {
        HashMap debugMap = new HashMap<>();
        // Outside debug mode the returned map is empty; in debug mode it holds the deviceUID and
        // appVersion keys.
        if (PlatformService.isDebugMode()) {
            debugMap.put("deviceUID", getDeviceUID());
            debugMap.put("appVersion", com.taltavik.riextensions.utilities.Utility.getAppVersion());
        }
        return debugMap;
    }

    @Override
    public String[] getBundledLevelNames() {
        // A new one-element array is built on each call.
        return new String[]{"maps_episode1_area01_mission28"};
    }

    @Override
    public Map getExtraConfig() {
        return null;
    }

    @Override
    public int getCurrentLevelIndex() {
        return LevelInfo.getCurrentLevelIndex();
    }

    @Override
    public String getExtraInfo() {
        return null;
    }

    @Override
    public String getCurrentLevelShortName() {
        if (LevelInfo.getCurrentLevel() != null) {
            // Same level name as getCurrentLevelName, with the group part removed by
            // stripGroupName.
            String currentLevel = AssetsBundleManager.stripGroupName(LevelInfo.getCurrentLevel().getName());
            return currentLevel;
        } else {
            return null;
        }
    }

    @Override
    public void setPaused(boolean paused){
        // Pausing a game that is not running does nothing; setPaused(false) always resumes it.
        if(paused && !Game.isRunning){
            return;
        }

        // Only a pause sets pausedExternally and pauseRequested; resuming changes isRunning alone
        // and leaves both flags as they were.
        if(paused){
            Game.pausedExternally = true;
            Game.pauseRequested = true;
        }

        Game.isRunning = !paused;
        if(paused){
            // Called only after isRunning has already been set to false.
            Debug.onGamePaused();
        }
    }

    @Override
    public void closeCurrentView() {
        GameView ogview = GameManager.currentView;
        // currentView is cleared before deallocate runs, so code reading it during teardown sees
        // null.
        GameManager.currentView = null;
        if (ogview != null) {
            ogview.deallocate();
        }

        // Loading progress is reset to 0 before the next view loads.
        ViewDownloader.setLoadingProgress(0);
        try {
            ListsToDisposeLists.disposeAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Game.loadView(505);
    }
}
