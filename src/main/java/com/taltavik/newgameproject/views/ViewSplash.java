/*
 * Shows a centered splash logo with a progress spinner while the game starts, then decides which
 * view follows and swaps it into GameManager.currentView. The constructor records the start time
 * and, on desktop, preloads assets and marks the remote config as fetched. update polls the
 * elapsed time against TIME and THRESHOLD_TIME, initializes game storage once, optionally waits
 * for old-map deletion, then picks the next view and level and sets fadeOut. On a later frame the
 * fade-out check replaces the current view and calls deallocate, which releases the logo.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.newgameproject.AssetsBundleManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidProgressDialogBox;

public class ViewSplash extends GameView implements AnimationEventListener, AndroidProgressDialogBox.AndroidProgessListener {
    /**
     * Minimum splash time in milliseconds, enough on its own only once Game.isRemoteConfigFetched
     * is true.
     */
    private static final int TIME = 4000;
    /**
     * Time in milliseconds after which the splash proceeds even if the remote config was never
     * fetched.
     */
    private static final int THRESHOLD_TIME = 8000;

    int logoTransparency = 255;
    float angleMain = 0;
    float angleBack = 180;

    /**
     * Re-entry guard for _deallocateClass, true only while it runs.
     */
    boolean blockDeallocation = false;
    private boolean fadeOut;
    private int blackBgTransparencyFadeOut = 0;
    private int blackBgTransparencyFadeIn = 160;
    private GameView viewToLoad;
    private Bitmap logo;
    private boolean showGameTitle;
    private long startTime;
    private boolean loadStatsOnce;

    /**
     * Static, so it outlives this view; while false, update holds the splash for up to
     * ThresholdDeleteMaps milliseconds.
     */
    public static boolean deletedOldMaps;

    /**
     * Stops any loading thread, places the spinner at the horizontal center and 60% of screen
     * height, and starts the clock that all timing in update measures from.
     */
    public ViewSplash() {
        super("ViewSplash");
        PlatformService.stopLoadingThread();
        ID = 516;
        logo = new Bitmap("Images/GUI/splashScreen.png");
        showGameTitle = false;
        PlatformService.showProgressSpinner(GameManager.screenWidth / 2,(int)(GameManager.screenHeight * 0.6f));
        startTime = PlatformService.currentTimeMillis();
        logoTransparency = 0;
        SoundManager.loadGuiSounds();
        loadStatsOnce = false;
        // First launch, a stored FORCE_CLEAR_STORAGE of "true", or desktop lets update skip the
        // wait for old-map deletion.
        if(ExtensionManager.lauchCount == 1 || Storage.readData("FORCE_CLEAR_STORAGE","false").equals("true") || PlatformService.isDestop()) {
            deletedOldMaps = true;
        }
        // Desktop preloads here and marks the remote config as fetched, so update can move on once
        // TIME passes instead of waiting for THRESHOLD_TIME.
        if(PlatformService.isDestop()) {
            try {
                AssetsBundleManager.delayedPreloading();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Game.isRemoteConfigFetched = true;
        }
    }

    @Override
    public void _deallocateClass() {
        // A nested call during disposal returns at once instead of disposing the logo twice.
        if (blockDeallocation) {
            return;
        }
        blockDeallocation = true;
        if (logo != null) {
            logo.dispose();
        }
        logo = null;
        blockDeallocation = false;
    }

    public static void _deallocateStatic() {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int i){ }

    @Override
    public void animationEventOfSkeleton(int index, float floatVal, String stringVal) {
        // Skeleton event 12 starts the menu music.
        if(index == 12) {
            MusicManager.loadAndplay(MusicManager.MENU);
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int i1) { }

    @Override
    public void pointerPressed(int x, int y, int index) {

    }

    @Override
    public void pointerReleased(int i, int i1, int i2) {

    }

    @Override
    public void pointerDragged(int i, int i1, int i2) {

    }

    @Override
    public void handleSwipe(int i, int i1) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }


    @Override
    public void update() {

        // Starting at 160, the first check drops the value to 159, after which neither check fires
        // again.
        if (blackBgTransparencyFadeIn >= 160) {
            blackBgTransparencyFadeIn -= 1;
        }


        if (blackBgTransparencyFadeIn >= 160) {
            blackBgTransparencyFadeIn -= 1;
        }
        if (fadeOut) {
            // && binds tighter than ||, so the switch happens when the fade value passes 255 after
            // 8000 ms, or when 4000 ms have passed with the remote config fetched; the += still
            // runs each frame, so from 0 the 86th frame reaches 258.
            if ((blackBgTransparencyFadeOut += 3) > 255 && PlatformService.currentTimeMillis() - startTime > THRESHOLD_TIME
                    || PlatformService.currentTimeMillis() - startTime > TIME && Game.isRemoteConfigFetched) {
                // Clamps, hands the chosen view to GameManager, then frees this view; the return
                // skips the rest of this frame's logic.
                blackBgTransparencyFadeOut = 255;
                GameManager.currentView = viewToLoad;
                deallocate();
                return;
            }
        }

        if (logoTransparency < 255) logoTransparency += 3;

        angleBack += .4f;
        angleMain += .5f;


        // Same timing rule as the fade-out switch: 8000 ms in any case, or 4000 ms once the remote
        // config is fetched.
        if (PlatformService.currentTimeMillis() - startTime > THRESHOLD_TIME || PlatformService.currentTimeMillis() - startTime > TIME && Game.isRemoteConfigFetched) {
            // Game storage is initialized only on the first frame that passes the time check.
            if (!loadStatsOnce) {
                Game.initGameRelatedStorage();
                loadStatsOnce = true;
            }

            // Unless deletedOldMaps is set, keeps returning until 28000 ms after start.
            if (!deletedOldMaps && PlatformService.currentTimeMillis() - startTime < ThresholdDeleteMaps()) return;

            // showGameTitle makes this choice happen once; from then on fadeOut drives the switch.
            if (!showGameTitle) {
                AssetsBundleManager.delayedPreloading();
                SoundManager.loadGuiSounds();
                // Players past the first level, or with all levels unlocked, go to gameplay:
                // having cleared the last level (TOTAL_LEVEL_COUNT - 1) picks a random pool level,
                // otherwise the last unlocked ID becomes a 0-based index, so ID 5 gives level 4.
                if (LevelInfo.getLastLevelUnlockedId() > 1 || Game.UNLOCK_ALL_LEVELS) {
                    if (LevelInfo.getLatestLevelCleareID() == ViewLevelSelect.TOTAL_LEVEL_COUNT - 1) {
                        LevelInfo.setRandomLevelFromPoolAsCurrent();
                    } else {
                        LevelInfo.setLevel(LevelInfo.getLastLevelUnlockedId() - 1); //-1   to 0 base
                    }
                    MusicManager.loadAndplay(MusicManager.MENU);
                    ScreenLoading._initStatics();
                    GameManager.loadingViewID = 500;
                    viewToLoad = new ViewGameplay();
                } else {
                    // showLevelSelect returns false, so this path loads gameplay at the last
                    // unlocked level.
                    if (showLevelSelect()) {
                        LevelInfo.setLevel(LevelInfo.getLastLevelUnlockedId() - 1);
                        GameManager.loadingViewID = 505;
                        viewToLoad = new ViewLevelSelect();
                    } else {
                        GameManager.loadingViewID = 500;
                        MusicManager.loadAndplay(MusicManager.MENU);
                        LevelInfo.setLevel(LevelInfo.getLastLevelUnlockedId() - 1);
                        ScreenLoading._initStatics();
                        viewToLoad = new ViewGameplay();
                    }
                }
                showGameTitle = true;
                PlatformService.hideProgressSpinner();
                fadeOut = true;
            }
        }
    }

    private boolean showLevelSelect() {
        return false;
    }

    @Override
    public void keyPressed(int i, int i1) {

    }

    @Override
    public void keyRepeated(int i, int i1) {

    }

    @Override
    public void keyReleased(int i, int i1) {

    }

    @Override
    public void onBackKey() {
    }

    public void setAnimationWord() {
    }


    @Override
    public void paintGUI(PolygonSpriteBatch spriteBatch) {

        // Centers the logo by subtracting half its size from the screen center and draws it at
        // alpha 255.
        Bitmap.drawBitmap(spriteBatch, logo, GameManager.screenWidth / 2 - logo.getWidth() / 2, GameManager.screenHeight / 2 - logo.getHeight() / 2, 255, 255, 255, 255);
    }

    private int ThresholdDeleteMaps() {
        // 7000 * 4 = 28000 ms, the longest the splash waits for old-map deletion.
        return 7000 * 4;
    }

    @Override
    public void deallocate() {
        // Sets the global disposal flag before freeing this view's own bitmap.
        ListsToDisposeLists.shouldStartForceDisposal = true;
        _deallocateClass();
        _deallocateStatic();
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, float v) {
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public void userInputReceived(int requestType, String input) {

    }

    @Override
    public void userSelectionReceived(int requestType, int selectCount, String[] selections) {

    }

    @Override
    public void onButtonClicked(String action, String buttonText, String dialogID) {

    }
}
