/*
 * Runs the level load as a fixed sequence of steps and shows a progress bar and a Spine animation
 * meanwhile. updateScreen performs the steps and raises a target value through setProgress.
 * paintScreenGUI eases a displayed value toward that target and draws the bar from it. When the
 * displayed bar is almost full, a level-start analytics event is logged and the game switches to
 * the decoration screen. setChallengeMode must be called before construction, because its static
 * fields decide which skeleton is built and whether the two name labels are drawn.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BurstingConfettiGenerator;
import com.taltavik.newgameproject.ConfettiGenerator;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpecialCustomerVFX;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.cafe.ComboText;
import com.taltavik.newgameproject.cafe.QuickShop;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.metaLoop.MetaLoopJsonInfo;
import com.taltavik.newgameproject.player.FlyingScoreOrb;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

public class ScreenLoading extends Screen {
    /**
     * Set only by setChallengeMode and cleared by _initStatics. The constructor reads it to pick
     * the skeleton, and paintScreenGUI reads it to decide whether to draw names.
     */
    private static boolean setChallengeAnim = false;
    private static String opponentName = "";
    private static int challengeLevel = -1;
    /**
     * Target progress in pixels, in the range 0 to LOADING_BAR_PROGRESS_MAX (the frame width). It
     * is not a percentage.
     */
    public static float loadingBarProgress = 0;
    private Bitmap plane;
    public static long timeOnLoadingStart;
    /**
     * Displayed progress. Each GUI frame it is blended toward loadingBarProgress by lerpStep, and
     * the screen change in updateScreen is triggered by this value, not by the target.
     */
    float tempLoadingBarProgress;
    /**
     * The blend factor changes during loading: 0.01 at first, 0.001 after 30 percent, 0.01 again
     * after 95 percent, and 0.1 or 1 at the end.
     */
    float lerpStep = 0.01f;
    private GameFont tipsFont;
    private float fillScale;
    private Bitmap loadingBarFill;
    private Bitmap loadingBarFillCorner;
    private Bitmap barFrame;
    private Bitmap backPanel;
    private float loadingBarStep;
    private Point loadingBarFillPos;
    private Point framePos;


    /**
     * Re-entry guard, so a nested call during disposal returns at once instead of disposing the
     * same resources twice.
     */
    boolean blockDeallocation=false;
    private TipMessage informativeTips;
    private TipMessage funnyTips;
    private SpineSkeleton spineSkeleton;
    private Bone playerNameBone, opponentNameBone;
    public static boolean loadingScreenIsActive = false;
    String objective;
    private float scaleToMatch;
    /**
     * Hashed animation names, compared against the id passed to animationStateComplete.
     */
    public static final int ANIM_LOADING_ENTRY = PlatformService.getHashCode("enter_loading");
    public static final int ANIM_LOADING_IDLE = PlatformService.getHashCode("idle_loading");
    private Bitmap barBG;

    /**
     * Resets only the challenge state. loadingBarProgress is reset in initScreen instead.
     */
    public static void _initStatics() {
        setChallengeAnim = false;
        opponentName = "";
        challengeLevel = -1;
    }

    public static void _deallocateStatic() {
    }

    /**
     * Each resource is disposed and its field set to null, so a later call skips anything already
     * released.
     */
    public void _deallocateClass() {
        if(blockDeallocation)
            return;
        blockDeallocation=true;
        if (loadingBarFillPos != null)
            loadingBarFillPos._deallocateClass();
        loadingBarFillPos = null;

        if (framePos != null)
            framePos._deallocateClass();
        framePos = null;

        if (loadingBarFill != null)
            loadingBarFill.dispose();
        loadingBarFill = null;

        if (backPanel != null)
            backPanel.dispose();
        backPanel = null;

        if (plane != null)
            plane.dispose();
        plane = null;

        if (loadingBarFillCorner != null)
            loadingBarFillCorner.dispose();
        loadingBarFillCorner = null;

        if (barBG != null)
            barBG.dispose();
        barBG = null;

        if (barFrame != null)
            barFrame.dispose();
        barFrame = null;

        if (spineSkeleton != null)
            spineSkeleton.dispose();
        spineSkeleton = null;


        if (tipsFont != null)
            tipsFont.dispose();
        tipsFont = null;

        if (informativeTips != null)
            informativeTips._deallocateClass();
        informativeTips = null;

        if (funnyTips != null)
            funnyTips._deallocateClass();
        funnyTips = null;

        if (buttonSelector != null)
            buttonSelector._deallocateClass();
        buttonSelector = null;
        blockDeallocation=false;
    }

    public void deallocate() {
        Deallocator.disposeFields(this, null, false);
    }

    public ScreenLoading(int id, GameView v) {
        super(id, v, "screenLoading");
        // Height to width ratio. For example, 2400 by 1080 gives 2.22, which is above 1.78, so the
        // scale becomes 2.22 / 1.77 ≈ 1.25. A 1080 by 2400 screen gives 0.45, so the scale stays
        // 1.0. Only the background's vertical scale uses it.
        scaleToMatch = (float) Gdx.app.getGraphics().getHeight() / (float) Gdx.app.getGraphics().getWidth();
        if (scaleToMatch > 1.78f) {
            scaleToMatch = scaleToMatch / 1.77f;
        } else {
            scaleToMatch = 1.0f;
        }
        // The name bones are looked up only in challenge mode. In other modes they stay null, and
        // paintScreenGUI reads them only when isChallengeMode is true.
        if (isChallengeMode()) {
            SkeletonResources res = new SkeletonResources("Images/GUI/LoadingScreen/vs", 0.7f);
            spineSkeleton = new SpineSkeleton(this, res);
            playerNameBone = spineSkeleton.skeleton.findBone("playerName");
            opponentNameBone = spineSkeleton.skeleton.findBone("AIName");
        } else {
            SkeletonResources res = new SkeletonResources("Images/GUI/LoadingScreen", 0.72f);
            spineSkeleton = new SpineSkeleton(this, res);
        }
        // The entry animation does not loop. When it completes, animationStateComplete switches to
        // the looping idle animation.
        spineSkeleton.setAnimation(ANIM_LOADING_ENTRY, false);
    }

    private boolean sentError;

    public void initScreen() {
        Bitmap.setCurrentPackingMode(Bitmap.Packing.NONE);
        // A failed load is only printed. The lines after the try block read barFrame and
        // loadingBarFill, so both of those must have loaded.
        try {
            sentError = false;
            backPanel = new Bitmap("Images/GUI/LoadingScreen/bg.png");
            loadingBarFill = new Bitmap("Images/GUI/LoadingScreen/loadingframefill.png");
            plane = new Bitmap("Images/GUI/LoadingScreen/LBplane.png");
            loadingBarFillCorner = new Bitmap("Images/GUI/LoadingScreen/leftCorner_fill.png");

            barFrame = new Bitmap("Images/GUI/LoadingScreen/loadingbarframe.png");
            barBG = new Bitmap("Images/GUI/LoadingScreen/bar.png");

        } catch (Exception e) {
            e.printStackTrace();
        }
        framePos = new Point(GameManager.screenWidth * 0.5f, GameManager.screenHeight * 0.9f);
        // The fill's x position is the frame centre minus half the frame width plus six fill
        // widths. Its y position is 80 percent of the screen height.
        loadingBarFillPos = new Point(framePos.x - barFrame.getWidth() / 2.0f + loadingBarFill.getWidth() * 6, GameManager.screenHeight * 0.8f);

        // Progress is measured in frame pixels. With an 800 px frame, setProgress(50) sets the
        // target to 400.
        LOADING_BAR_PROGRESS_MAX = barFrame.getWidth();
        loadingBarProgress = 0;
        loadingBarStep = LOADING_BAR_PROGRESS_MAX * 0.0005f;
    }

    public void pointerPressed(int x, int y, int id) {

    }

    public void pointerReleased(int x, int y, int id) {

    }

    public void pointerDragged(int x, int y, int id) {
    }

    public void keyPressed(int keyCode) {
    }

    public void keyReleased(int keyCode) {
    }

    public void keyRepeated(int keyCode) {
    }

    private int LOADING_BAR_PROGRESS_MAX;
    private boolean isloadingthreadStarted;

    /**
     * The first call starts the loading thread and returns. The next call runs the whole load in
     * one pass, guarded by gameLoaded. Every later call only checks whether the displayed bar has
     * filled.
     */
    public void updateScreen() {
        try {
            if (isloadingthreadStarted == false) {
                Debug.print("loading screen startLoadingThread");
                PlatformService.startLoadingThread();

                isloadingthreadStarted = true;
                return;
            }
            if (!gameLoaded) {
                MetaLoopJsonInfo.checkRemoteConfigJson();
                LevelInfo.refreshLevelInfo();
                if (CustomBulletManager.instance != null)
                    CustomBulletManager.instance.clearLists();
                GameManager.camera2D.setRotation(0);
                Debug.print("Creating Atlas");
                timeOnLoadingStart = PlatformService.currentTimeMillis();

                // Atlases are built only while the pixmap is empty, so a repeated load reuses the
                // existing ones.
                if (Bitmap.isPixMapEmpty()) {
                    Bitmap.initializeAtlasesOnUIThread();
                }

                ViewGameplay.getInstance().initProbability(LevelInfo.getCurrentLevel());

                // The packing mode is set before each group of bitmap loads. The controller is
                // initialised under HUD, the HUD screens under NONE, and the VFX pools under
                // DEFAULT.
                Bitmap.setCurrentPackingMode(Bitmap.Packing.HUD);
                setProgress(0);

                ConfettiGenerator.getInstance().playConfetti(false);

                Debug.print("Init Controller");
                ControllerManager.init(true);
                Bitmap.setCurrentPackingMode(Bitmap.Packing.DEFAULT);

                Debug.print("Loading loadConfigFiles");
                PlayerSupplies.init();
                ViewGameplay.setDeltaTime(1, 1, 0);
                ViewGameplay.loadConfigFiles();
                setProgress(10);

                Debug.print("Loading loadGeneralBitmaps");
                Bitmap.loadPackage("Images/GUI/GamePlayView/HUD/package");
                ViewGameplay.loadHUDFonts();
                BitmapCacher.loadGeneralBitmaps();

                Debug.print("Loading loadViewGamePlayScreens");
                Bitmap.setCurrentPackingMode(Bitmap.Packing.NONE);
                HUDManager.init();
                loadViewGamePlayScreens();

                setProgress(15);

                Bitmap.setCurrentPackingMode(Bitmap.Packing.DEFAULT);
                Debug.print("Loading initObjectPools");

                Debug.print("Loading initVFXPool");
                VFX.initVFXPool();
                FlyingScoreOrb.initFlyingScoreOrbPool(30);
                SpecialCustomerVFX.initVFXPool();
                SpriteVFX.initVFXPool();

                // confetti sprite frames are only preloaded on devices with enough RAM
                if (GameGDX.instance.platformUtilities.getRamSizeOfDevice() >= Game.restrictNumberOfCustomersToLoadBelowRamSize) {
                    SpriteVFX.loadSpriteFrame(Utility.correctFormat("Images/Sprites/sideConfetti/1"));
                    SpriteVFX.loadSpriteFrame(Utility.correctFormat("Images/Sprites/confetti/2"));
                }

                setProgress(20);

                Debug.print("Loading initAdditiveVFXPool");
                FireVFX.initFireVFXPool();

                Debug.print("Loading initFireVFXPool");

                Debug.print("loading Sounds");

                SoundManager.loadGeneralSounds();
                setProgress(23);

                SoundManager.loadLaserNodeSounds();
                SoundManager.loadGuiSounds();
                SoundManager.loadPlayerGunSounds();
                SoundManager.loadVfxSounds();

                setProgress(25);
                ViewGameplay.initGamePlayStatics();
                BurstingConfettiGenerator.getInstance().playConfetti(false);
                Debug.print("Loading initializePolygonMap");
                PlayerInventory.onLevelLaunch();
                PlayerProfile.onLevelLaunch();
                setProgress(30);
                // At 0.001, the displayed bar closes only 0.1 percent of its remaining gap per
                // painted frame. This happens while the target jumps from 30 to 80 percent.
                lerpStep = 0.001f;
                Bitmap.setCurrentPackingMode(Bitmap.Packing.HUD);


                setProgress(80);
                Bitmap.setCurrentPackingMode(Bitmap.Packing.DEFAULT);
                ScoreManager.init();
                ComboText.initPool();
                Game.checkIfRewardADDownloaded();

                // A false result throws, and the catch below stops the thread. Because gameLoaded
                // stays false, the next updateScreen call runs the whole sequence again from the
                // top.
                if (ViewGameplay.initializePolygonMap() == false) throw new Exception("Map Not Loaded");

                QuickShop.onLevelLaunch();
                ScoreManager.onLevelLaunch();
                HUDManager.onLevelLaunch();

                setProgress(95);
                lerpStep = 0.01f;
                // Supplies and inventory are set up for each player the query returns, before the
                // checkpoint data is restored.
                Iterator<Player> iterator = ViewGameplay.playerQuery.getAllPlayers().getIterator();
                while (iterator.moveNext()) {
                    Player player = iterator.currentElement();
                    PlayerSupplies.onPlayerCreated(player);
                    PlayerInventory.onPlayerCreated(player);
                }

                ViewGameplay.restoreCheckpointData();
                setProgress(100);

                // The camera is told whether a checkpoint exists. restoreCheckpointData runs first
                // so that latestCheckPoint is already set.
                CameraController.onGameStart(ViewGameplay.latestCheckPoint != null);

                ControllerManager.setListener(ViewGameplay.playerQuery.getPrimaryPlayer(), ViewGameplay.playerQuery.getPrimaryPlayer().playerNumber);

                Debug.print("Loading ScoreManager");

                Bitmap.setCurrentPackingMode(Bitmap.Packing.NONE);
                InputToGameMapper.setGUIMode(false);

                // The target goes past 100 percent (105 percent of the maximum). paintScreen
                // clamps it back to LOADING_BAR_PROGRESS_MAX.
                setProgress(105);
                ParticleEffect.loadBackgroundBitmaps();
                lerpStep = 0.1f;
                // If the displayed bar is already within 5 px of the target, a factor of 1 makes
                // it jump straight there. Otherwise 0.1 closes 10 percent of the gap per frame.
                if (Math.abs(tempLoadingBarProgress - loadingBarProgress) < 5) {
                    lerpStep = 1f;
                }
                gameLoaded = true;
                if (GameGDX.isAmazonTV) { //initialize keyBoard in firetv
                    ControllerManager.setKeyboardController();
                }
                PlatformService.stopLoadingThread();
            }
        } catch (Exception e) {
            System.out.println("Exit Loading Thread exception..." + Thread.currentThread().getName());
            if (GameGDX.instance.LoadingThread != null) {
                if (GameGDX.instance.LoadingThread.getId() == Thread.currentThread().getId()) {
                    PlatformService.stopLoadingThread();
                }
            } else {
                PlatformService.stopLoadingThread();
            }

            e.printStackTrace();
            return;
        }

        // The screen changes once the displayed value is within 2 px of the maximum. With an 800
        // px frame it must exceed 798. This check runs on every update after loading.
        if (tempLoadingBarProgress > LOADING_BAR_PROGRESS_MAX - 2) {
            Bitmap.setCurrentPackingMode(Bitmap.Packing.NONE);
            levelStartAnalytic();
            ViewGameplay.setScreen(ViewGameplay.decoAnimScreen);
        }
    }


    private boolean gameLoaded;
    boolean outOfMemoryOccured;


    private void loadViewGamePlayScreens() {
        ViewGameplay.pauseScreen = new ScreenPause(401, gameView);
        ViewGameplay.levelClearScreen = new ScreenLevelClear(404, gameView);
        ViewGameplay.gameOverScreen = new ScreenGameOver(405, gameView);
        ViewGameplay.decoAnimScreen = new ScreenDecorationAnim(423, gameView);
    }

    /**
     * Lower percentages than the current one are ignored, so the bar never moves back. With an 800
     * px maximum and the target at 400 (50 percent), setProgress(30) does nothing and
     * setProgress(80) sets 640.
     */
    public void setProgress(int percentage) {
        if (!Game.autoNextLevel)
            Debug.print("Loading Thread " + Thread.currentThread().getName() + " percent " + percentage);
        if (percentage < loadingBarProgress * 100 / LOADING_BAR_PROGRESS_MAX)
            return;
        loadingBarProgress = (percentage / 100f) * LOADING_BAR_PROGRESS_MAX;
    }

    @Override
    public void handleSwipe(int newPosition, int pressPosition) {
    }

    /**
     * Only clamps the target, so the 105 percent set at the end of loading becomes exactly the
     * maximum.
     */
    public void paintScreen(PolygonSpriteBatch ex) {
        loadingBarProgress = loadingBarProgress > LOADING_BAR_PROGRESS_MAX ? LOADING_BAR_PROGRESS_MAX : loadingBarProgress;
    }



    public void paintScreenGUI(PolygonSpriteBatch ex) {
        if (backPanel != null) {
            Bitmap.drawBitmap(ex, backPanel, GameManager.screenWidth / 2.0f - backPanel.getWidth() / 2.0f, GameManager.screenHeight / 2.0f - backPanel.getHeight() / 2.0f, backPanel.getWidth() / 2f, backPanel.getHeight() / 2f, 0, 1, scaleToMatch);
        }
        // Runs once per GUI frame, so how fast the displayed bar fills depends on the frame rate
        // as well as on lerpStep.
        tempLoadingBarProgress = Utility.lerp(tempLoadingBarProgress, loadingBarProgress, lerpStep);
        if (loadingBarFill != null) {
            fillScale = tempLoadingBarProgress / loadingBarFill.getWidth();
        }
        // A fraction from 0 to 1 that crops the bar background's source width. For a 600 px bar at
        // 0.5, only the left 300 px are drawn.
        float barProgress = tempLoadingBarProgress / LOADING_BAR_PROGRESS_MAX;
        if (barBG != null) {
            Bitmap.drawBitmap(ex, barBG, GameManager.screenWidth / 2 - barBG.getWidth() / 2, GameManager.screenHeight * 0.9f - barBG.getHeight() / 2, 0, 0, barBG.getWidth() * barProgress, barBG.getHeight(), 255, 255, 255, 255, barBG.getWidth() / 2, barBG.getHeight() / 2, 0, 1, 1);
        }
        if (spineSkeleton != null) {
            spineSkeleton.skeleton.setX(GameManager.screenWidth / 2);
            spineSkeleton.skeleton.setY(GameManager.screenHeight / 2);
            spineSkeleton.updateFrame();
            SpineSkeleton.paint(ex, spineSkeleton.skeleton);
        }

        // Labels are placed at the bones' world positions and scaled by the bones' X scale, so
        // they follow the vs animation.
        if (isChallengeMode() && Game.gameplayFont != null) {
            Game.gameplayFont.drawStringCentered(ex, "YOU", playerNameBone.getWorldX(), playerNameBone.getWorldY(), playerNameBone.getScaleX());
            Game.gameplayFont.drawStringCentered(ex, "" + opponentName, opponentNameBone.getWorldX(), opponentNameBone.getWorldY(), opponentNameBone.getScaleX());
        }

        // The current level name is drawn only in debug builds. An exception there is only
        // printed.
        if (!Debug.enabled) return;

        try {
            Bitmap.drawString(ex, LevelInfo.getCurrentLevel().getDisplayName(), 100, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onBackKey() {

    }

    /**
     * Menu music is started only when nothing is already playing, so music continues unchanged
     * across screens.
     */
    public void enter() {
        loadingScreenIsActive = true;

        objective = null;

        try {
            if (!MusicManager.isMusicPlaying())
                MusicManager.loadAndplay(MusicManager.MENU);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Frees every loaded resource and clears the static flag that marks this screen as active.
     */
    public void exit() {
        _deallocateClass();
        loadingScreenIsActive = false;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void userInputReceived(String s) {
    }

    public void userSelectionReceived(int id, int selection, String[] inputs) {
    }

    @Override
    public void animationStateComplete(int animationId) {
        // Only the end of the entry animation triggers a change. The idle animation loops, so this
        // method does not switch it again.
        if (animationId == ANIM_LOADING_ENTRY) {
            spineSkeleton.setAnimation(ANIM_LOADING_IDLE, true);
        }
    }

    /**
     * Must be called before the screen is constructed for the vs skeleton to be used. The mode
     * stays on until _initStatics clears it.
     */
    public static void setChallengeMode(String opponentName,int challengeLevel) {
        ScreenLoading.opponentName = opponentName;
        ScreenLoading.setChallengeAnim = true;
        ScreenLoading.challengeLevel = challengeLevel;
    }

    public static int getChallengeLevel(){
        return challengeLevel;
    }

    public static boolean isChallengeMode() {
        return setChallengeAnim;
    }

    /**
     * Logs a Level_Start event with the coin total, the level name, the last unlocked level and
     * the attempt count. Lives are reported as NA. Any failure is only printed.
     */
    private void levelStartAnalytic() {
        try {
            DictionaryKeyValue paramMap = new DictionaryKeyValue();
            paramMap.put("lives", "NA");
            paramMap.put("currency", "" + ScoreManager.getTotalCoins());
            paramMap.put("level", "" + LevelInfo.getCurrentLevel().getDisplayName());
            paramMap.put("unlockedLevel", LevelInfo.getLastLevelUnlockedId());
            paramMap.put("attempt", ViewGameplay.levelStartedAttempt);
            AnalyticsManager.logEvent("Level_Start", paramMap, false);
        } catch (Exception e) {
            Debug.print("Error While Creating Analytics View gamePlay Event");
        }
    }
}
