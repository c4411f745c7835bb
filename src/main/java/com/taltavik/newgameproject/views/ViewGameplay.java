/*
 * Runs the in-game view. Each frame it updates and paints the level map, the HUD and at most one
 * overlay screen, and it sends input either to that overlay or to the gameplay systems. Overlay
 * changes are deferred: setScreen only records the requested screen in static fields, and the next
 * update exits the old screen and enters the new one, where null means bare gameplay. Most state
 * is static (screens, player query, health bars, slow-motion time scales), so static helpers reach
 * this object through getInstance, which the constructor sets. Teardown goes through deallocate,
 * which releases this view's screens via _deallocateClass and then resets many other classes'
 * statics.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.TweenFunctions;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugFreeScroller;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.CamShakeSpine;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.EntityLifecycleListener;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Selector;
import com.taltavik.gamemanager.StaticInitializer;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.CinematicManager;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.gamemanager.sound.MusicNode;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BurstingConfettiGenerator;
import com.taltavik.newgameproject.CameraObject;
import com.taltavik.newgameproject.CheckpointInfo;
import com.taltavik.newgameproject.ConfettiGenerator;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.FormationAttack;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GridBlocker;
import com.taltavik.newgameproject.HealthBar;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.PlayerStoppingDetector;
import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.cafe.CafeCornerCustomerQueue;
import com.taltavik.newgameproject.cafe.CafeDustBin;
import com.taltavik.newgameproject.cafe.CafeFoodContainer;
import com.taltavik.newgameproject.cafe.CafeFoodOrder;
import com.taltavik.newgameproject.cafe.CafeTable;
import com.taltavik.newgameproject.cafe.CornerCustomer;
import com.taltavik.newgameproject.cafe.CustomerSpawner;
import com.taltavik.newgameproject.cafe.FoodOrderPanel;
import com.taltavik.newgameproject.cafe.Probability;
import com.taltavik.newgameproject.cafe.QuickShop;
import com.taltavik.newgameproject.cafe.TutorialHand2;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.hud.HUDPlayerInfo;
import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.player.ExplosiveObject;
import com.taltavik.newgameproject.player.FlyingScoreOrb;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PowerUp;
import com.taltavik.newgameproject.player.PowerUpButtons;
import com.taltavik.newgameproject.screens.ScreenFadeIn;
import com.taltavik.newgameproject.screens.ScreenLevelClear;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.shop.GunAndMeleeItems;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import java.io.IOException;

public class ViewGameplay extends GameView implements EntityLifecycleListener {

    /**
     * Value stored in Game.SLOW_MO_MULTIPlIER when modifyMusicForSlowMo enters slow motion;
     * leaving slow motion puts the multiplier back to 1.
     */
    private static final float SLOW_MO_MUSIC_VOLUME_REDUCTION = 0.3f;

    /**
     * Camera-shake debug text drawn by drawCamShakeDebug in debug builds. Drawing is on while
     * camShakeAnimDebugStr is non-null, and it is cleared after camShakeAnimDebugTimer fires and
     * shaking has stopped.
     */
    public static String camShakeCauseDebugStr;
    public static String camShakeAnimDebugStr;
    public static Timer camShakeAnimDebugTimer = new Timer(1.0f);
    public static float camShakeLoop;
    /**
     * Pending screen switch. setScreen sets both fields and setScreenBeforeUpdate consumes them at
     * the start of an update; a raised flag with a null newScreenToSet means return to bare
     * gameplay.
     */
    public static boolean newScreenRequested = false;
    public static Screen newScreenToSet = null;
    /**
     * Active overlay screen. When it is null, the map, HUD and controllers update and paint
     * directly; the screen IDs tested throughout this class are read from it.
     */
    public static Screen currentScreen = null;
    public static Screen pauseScreen;
    public static Screen gameOverScreen;
    public static ScreenLevelClear levelClearScreen;
    public static Screen saveMeScreen;
    public static Screen fadeOutScreen;
    public static Screen fadeInScreen;
    public static Screen controlSelectScreen;
    public static Screen resetScreen;
    public static Screen tutorialScreenMessage;
    public static Screen bossFightScreen;
    public static Screen gameOverSurvival;
    public static Screen gameOverSideMission;
    public static Screen gameOverBossMission;
    public static Screen sideMissonCompeleteScreen;
    public static Screen sideMissonCompeleteScreenboss;
    public static Screen gameOverBossRush;
    public static Screen gameOverTimeTrial;
    public static Screen decoAnimScreen;
    public static PlayerQuery playerQuery;
    public static HealthBar rightSideHeathBar;
    public static HealthBar leftSideHealthBar;
    public static boolean stop = false;
    //debug stuff down
    public static boolean debug = false;

    public static int levelStartedAttempt = 1;
    public static CheckpointInfo latestCheckPoint;

    /**
     * Shared 1.3 s delay before the level-clear flow. setLevelClearScreenWithDelay starts it and
     * update reacts when it fires.
     */
    public static final Timer levelClearDelayTimer = new Timer(1.3f);

    public GUIObject debugBtn;
    public static Entity en;
    public static boolean showFoodNames = false;
    public static GameFont hud_fonts2;
    public static GameFont hud_fonts3;
    public static GameFont hud_goldenFont;
    public static GameFont hud_gameplayFont;
    public static GameFont hud_levelFont;

    public Probability probabilityMagician, probabilityRandomFoodCustomer, probabilityHideCustomer;
    /**
     * True while updateLerpDeltaTime is easing the time scales. setDeltaTime turns it on and the
     * final lerp step turns it off.
     */
    private static boolean useLerpDeltaTime = false;

    public static CameraObject letterBoxObject;
    public static CafeTable activeMagicianTable;
    public PlayerStoppingDetector playerStoppingDetector;
    /**
     * Lerp endpoints captured by setDeltaTime. Progress is counted in milliseconds and advances a
     * fixed 16 per update.
     */
    private static float playerTargetDeltaTime;
    private static float playerStartDeltaTime;
    private static float worldTargetDeltaTime;
    private static float worldStartDeltaTime;
    private static float deltaTimeLerpTotalDuration_sec;
    private static int deltaTimeCurrentTime_ms;
    /**
     * World time scale, 1 at normal speed. getWorldDeltaTime returns it, and modifyMusicForSlowMo
     * reads it to tell whether slow motion is already on.
     */
    private static float CURRENT_WORLD_DELTA_TIME = 1f;
    /**
     * Set by the constructor and nulled by _deallocateStatic. setScreen and setLoadingScreen
     * depend on it being set.
     */
    private static ViewGameplay instance = null;
    Timer updateTimeCalculationTimer = new Timer(2.0f);
    private PowerUpButtons[] powerUpButtons;
    /**
     * Debounce for world clicks. pointerPressed activates it after an object is clicked and
     * ignores later world clicks while it is active; updateGamePlay deactivates it once 0.1 s has
     * run out.
     */
    private Timer objectClickedTimer;
    /**
     * Re-entry guard for _deallocateClass, raised while the screens are being released.
     */
    boolean blockDeallocation = false;
    private GameFont countFont;

    /**
     * Maps the current screen ID to a slot number: 405 gives 6, 404 gives 5, 401 gives 4, 400
     * gives 3, and anything else, including no screen, gives -999. For 404 the slot is withheld
     * while levelClearScreen.showRateMyAppDialog is true, so ID 404 with that flag set returns
     * -999 and without it returns 5.
     */
    @Override
    public int getDynamicConfigSpot() {
        if (currentScreen == null)
            return -999;
        else {
            switch (currentScreen.ID) {
                case 405:
                    return 6;
                case 404: {
                    if (levelClearScreen.showRateMyAppDialog)
                        return -999;
                    return 5;
                }
                case 401:
                    return 4;
                case 400:
                    return 3;
                default:
                    return -999;
            }
        }
    }

    /**
     * Sets up statics for a new gameplay session: a fresh PlayerQuery, reset counters, and a first
     * screen chosen by PlayerProfile.isProloguePlayed.
     */
    public ViewGameplay() {
        super("ViewGameplay");
        ListsToDisposeLists.shouldStartForceDisposal = true;
        playerQuery = new PlayerQuery();
        GUIGameView.tutorailGame = null;
        PlatformService.printMemoryStats();
        Sound.timeTakenForCalDuration = 0;
        this.ID = 500;
        // Assigned before any screen is set, because setScreen calls getInstance and
        // setLoadingScreen passes instance to the loading screen.
        instance = this;

        // When the flag is set, the loading screen is entered immediately. Otherwise a fade-in
        // screen is requested and applied at once through setScreenBeforeUpdate instead of waiting
        // for the next update.
        if (PlayerProfile.isProloguePlayed) {
            setLoadingScreen();
        } else {
            fadeInScreen = new ScreenFadeIn(415, this);
            setScreen(fadeInScreen);
            setScreenBeforeUpdate();
        }
        playerStoppingDetector = new PlayerStoppingDetector();
        GameGDX.instance.wakeupModule_Init();

        powerUpButtons = new PowerUpButtons[0];
        objectClickedTimer = new Timer(0.1f);

        loadPowerUpButtons();
        loadFonts();
    }

    /**
     * Loads the five HUD fonts into static fields. If one fails, the trace is printed and that
     * font and every font after it keep their previous values.
     */
    public static void loadHUDFonts() {
        try {
            hud_goldenFont = new GameFont("Images/GUI/GamePlayView/HUD/hud_goldenFont/fonts");
            hud_fonts2 = new GameFont("Images/GUI/GamePlayView/HUD/hud_fonts2/fonts");
            hud_fonts3 = new GameFont("Images/GUI/GamePlayView/HUD/hud_fonts3/fonts");
            hud_gameplayFont = new GameFont("Images/GUI/GamePlayView/HUD/hud_gameplayFont/fonts");
            hud_levelFont = new GameFont("Images/GUI/GamePlayView/HUD/hud_levelFont/fonts");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the static gameplay objects, calling _deallocateClass on each one that exists
     * before nulling it. The view instance is released last, after the player query and health
     * bars are already gone.
     */
    public static void _deallocateStatic() {
        if (playerQuery != null) {
            playerQuery._deallocateClass();
        }
        playerQuery = null;
        CornerCustomer.spawnedMagician = null;
        Bitmap.removeAllPackages();
        activeMagicianTable = null;
        if (rightSideHeathBar != null) {
            rightSideHeathBar._deallocateClass();
        }
        rightSideHeathBar = null;
        if (leftSideHealthBar != null) {
            leftSideHealthBar._deallocateClass();
        }
        leftSideHealthBar = null;
        if (en != null) {
            en._deallocateClass();
        }
        en = null;
        if (sideMissonCompeleteScreen != null) {
            sideMissonCompeleteScreen._deallocateClass();
        }
        sideMissonCompeleteScreen = null;
        if (sideMissonCompeleteScreenboss != null) {
            sideMissonCompeleteScreenboss._deallocateClass();
        }
        sideMissonCompeleteScreenboss = null;

        if (newScreenToSet != null) {
            newScreenToSet._deallocateClass();
        }
        newScreenToSet = null;

        if (instance != null) {
            instance._deallocateClass();
        }
        instance = null;
    }

    /**
     * Only drops references and resets flags; unlike _deallocateStatic it calls no
     * _deallocateClass, so objects still held here are not released by it.
     */
    public static void _initStatic() {
        ScreenLoading.loadingScreenIsActive = false;

        currentScreen = null;
        pauseScreen = null;
        gameOverScreen = null;
        levelClearScreen = null;
        saveMeScreen = null;
        fadeOutScreen = null;
        fadeInScreen = null;
        controlSelectScreen = null;
        resetScreen = null;
        tutorialScreenMessage = null;
        bossFightScreen = null;
        playerQuery = null;
        rightSideHeathBar = null;
        leftSideHealthBar = null;
        stop = false;
        debug = false;
        en = null;
    }

    public static ViewGameplay getInstance() {
        return instance;
    }

    public static void loadConfigFiles() {
        BitmapCacher.loadScales("Configs/GameObjects/Scales.csv");

        Bullet.loadBulletPools("Configs/GameObjects/Bullets/BulletPool.csv");
    }

    /**
     * Builds the current level's map with EntityCreatorAlphaGuns2 as the entity creator, then
     * points the camera at the primary player. playerQuery must already be set. The returned flag
     * comes straight from the map's initialisation.
     */
    public static boolean initializePolygonMap() {
        PolygonMap pMap = PolygonMap.createInstance();
        boolean gameCanBePlayed = pMap.initializePolygonMap(PolygonMap.TYPE_GAMEPLAY,
                new String[]{LevelInfo.getLevelMapPath(LevelInfo.getCurrentLevel())}, null, ".tex", "gameData", new EntityCreatorAlphaGuns2());
        pMap.allEntitiesCreated();
        CameraController.setFollowObject(playerQuery.getPrimaryPlayer());
        return gameCanBePlayed;
    }

    /**
     * Only records the request; the switch happens in setScreenBeforeUpdate during a later update,
     * so two calls in one frame keep only the last screen. Passing null also hides the Selector.
     */
    public static void setScreen(Screen screen) {
        if (screen == null) {
            Selector.isShown = false;
        }

        newScreenRequested = true;
        newScreenToSet = screen;
        // The flags are set before this block, so the request stands even if analytics throws.
        // With a null screen, reading screen.name throws and the exception is caught here.
        try {
            ViewGameplay instance = getInstance();
            instance.viewOrScreenEnterAnalytics(instance.viewName, screen.name);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Exits the old screen before entering the new one, then clears the request. A null target
     * opens the shutter, logs a gameplay analytics event and leaves currentScreen null.
     */
    private static void setScreenBeforeUpdate() {
        if (newScreenRequested) {
            if (currentScreen != null) {
                currentScreen.exit();
            }
            if (newScreenToSet != null) {
                newScreenToSet.enterAnalytic();
                newScreenToSet.enter();
            } else {
                enterGameplayScreen();
                try {
                    DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
                    dictionaryKeyValue.put("ScreenName", "gameplayScreen");
                    AnalyticsManager.logEvent("game_view_screen", dictionaryKeyValue,false);
                } catch (Exception E) {
                    Debug.print("Error While Creating Analytics View gamePlay Event");
                }
            }
            currentScreen = newScreenToSet;
            newScreenToSet = null;
            newScreenRequested = false;
        }
    }

    private static void enterGameplayScreen() {
        GameManager.openShutter();
    }

    /**
     * Clears every player's inventory slots and stops all sounds. It then either closes the
     * shutter with the restart task or changes straight to view 500, the ID the constructor gives
     * this view. playerQuery must be set.
     */
    public static void restartLevel(boolean openShutters) {
        Iterator<Player> itr = playerQuery.getAllPlayers().getIterator();
        while (itr.moveNext()) {
            PlayerInventory.clearAllSlots(itr.currentElement());
        }
        SoundManager.stopAll();
        if (openShutters) {
            GameManager.closeShutter(GameManager.SHUTTER_TASK_RESTART_GAMEPLAY);
        } else {
            Game.changeView(500);
        }
    }

    /**
     * Enters the loading screen at once rather than through setScreen, so newScreenRequested is
     * left alone and any pending request is still applied by a later setScreenBeforeUpdate.
     */
    public static synchronized void setLoadingScreen() {
        if (currentScreen != null) {
            currentScreen.exit();
        }
        ScreenLoading.loadingScreenIsActive = true;
        currentScreen = new ScreenLoading(400, instance);
        currentScreen.initScreen();
        currentScreen.enter();
        try {
            DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
            dictionaryKeyValue.put("ScreenName", currentScreen.name);
            AnalyticsManager.logEvent("game_view_screen", dictionaryKeyValue,false);
        } catch (Exception E) {
            Debug.print("Error While Creating Analytics View gamePlay Event");
        }
    }

    /**
     * Music pauses immediately, but the pause screen itself only appears at the next applied
     * switch.
     */
    public static void setPauseScreen() {
        setScreen(pauseScreen);
        MusicManager.pauseMusic();
    }

    /**
     * Game mode ID 1005 selects sideMissonCompeleteScreenboss; every other mode uses
     * sideMissonCompeleteScreen.
     */
    public static void setSideMissionComplete() {
        if (LevelInfo.currentGameMode.id == 1005) {
            setScreen(sideMissonCompeleteScreenboss);
        } else {
            setScreen(sideMissonCompeleteScreen);
        }
    }

    public static void onBossAreaEnter() {
    }

    /**
     * Starts the level-clear flow unless the screen with ID 404 is already current or no view
     * instance exists.
     */
    public static void onVictorySoundComplete() {
        if (currentScreen == null || currentScreen.ID != 404) {
            if (ViewGameplay.getInstance() != null) {
                ViewGameplay.getInstance().setLevelClearScreen();
            }
        }
    }

    public static void setSaveMeScreen() {
    }

    public static float getWorldDeltaTime() {
        return CURRENT_WORLD_DELTA_TIME;
    }

    /**
     * A positive lerpDuration, in seconds, starts an eased move from the current player and world
     * scales, carried out frame by frame in updateLerpDeltaTime. Zero or a negative value applies
     * the targets at once. Music is adjusted first in both paths, so modifyMusicForSlowMo still
     * sees the old world scale.
     */
    public static void setDeltaTime(float playerDeltaTime, float worldDeltaTime, float lerpDuration) {
        if (lerpDuration > 0) {

            deltaTimeCurrentTime_ms = 0;
            useLerpDeltaTime = true;
            playerTargetDeltaTime = playerDeltaTime;
            worldTargetDeltaTime = worldDeltaTime;
            deltaTimeLerpTotalDuration_sec = lerpDuration;
            playerStartDeltaTime = Player.CURRENT_DELTA_TIME;
            worldStartDeltaTime = CURRENT_WORLD_DELTA_TIME;
            modifyMusicForSlowMo(playerDeltaTime, worldDeltaTime);
        } else {
            modifyMusicForSlowMo(playerDeltaTime, worldDeltaTime);
            setDeltaTimePostLerp(playerDeltaTime, worldDeltaTime);
        }
    }

    /**
     * Applies both scales and sets the particle update frequency to 60 divided by the world scale;
     * for example, a world scale of 0.5 gives 120 and 1 gives 60.
     */
    public static void setDeltaTimePostLerp(float playerTargetDeltaTime, float worldTargetDeltaTime) {
        Player.CURRENT_DELTA_TIME = playerTargetDeltaTime;
        CURRENT_WORLD_DELTA_TIME = worldTargetDeltaTime;

        ParticleEffect.setUpdateFrequency(60.0f / worldTargetDeltaTime);
    }

    private static void slowMoSounds(float playerTargetDeltaTime, float worldTargetDeltaTime, boolean slowMoSound) {
        if (!slowMoSound)
            return;
        if (playerTargetDeltaTime == 1.0f && worldTargetDeltaTime == 1.0f) {
            SoundManager.play(384, false);
        } else {
            SoundManager.play(382, false);
        }
    }

    /**
     * Returns early when the world is already slowed and the target is slowed too, so only moves
     * to or from normal speed change the multiplier. When both targets are 1 the multiplier
     * returns to 1; any other pair sets 0.3. For example, current world 1 to target 0.5 sets 0.3,
     * and current 0.5 to world 1 with player 0.8 also sets 0.3. Nothing changes when music is
     * disabled or MusicManager.music is null.
     */
    public static void modifyMusicForSlowMo(float playerTargetDeltaTime, float worldTargetDeltaTime) {

        // already in slow motion and staying in it: nothing to change
        if (CURRENT_WORLD_DELTA_TIME != 1.0f && worldTargetDeltaTime != 1.0f)
            return;

        if (playerTargetDeltaTime == 1.0f && worldTargetDeltaTime == 1.0f) {
            if (PlayerProfile.isMusicEnabled()) {
                if (MusicManager.music != null) {
                    // The current volume is read and written back straight after the multiplier
                    // changes; the volume value itself stays the same.
                    float volumel = MusicManager.music.getVolume();
                    Game.SLOW_MO_MULTIPlIER = 1;
                    MusicManager.setVolume(volumel);
                }
            }
        } else {
            if (PlayerProfile.isMusicEnabled()) {
                if (MusicManager.music != null) {
                    float volumel = MusicManager.music.getVolume();
                    Game.SLOW_MO_MULTIPlIER = SLOW_MO_MUSIC_VOLUME_REDUCTION;
                    MusicManager.setVolume(volumel);
                }
            }
        }


    }

    /**
     * Reactivates the checkpoint's music node and switches, looking each one up by name in
     * PolygonMap.entityNameTable. Each name must exist there with the cast type; a null music name
     * or a null switch list is skipped.
     */
    public static void restoreCheckpointData() {
        if (latestCheckPoint != null) {
            String musicNode = latestCheckPoint.getMusicNodeName();
            if (musicNode != null) {
                MusicNode musicNodes = (MusicNode) PolygonMap.entityNameTable.get(musicNode);
                musicNodes.activate();
            }
            String[] list = latestCheckPoint.getSwitchesToActivateNames();
            for (int i = 0; list != null && i < list.length; i++) {
                ((Switch_v2) PolygonMap.entityNameTable.get(list[i])).activate();
            }
        }
    }

    /**
     * Nulls the cafe, order, customer and table statics so no list from the finished level stays
     * reachable through them. Power-up counts are kept only when Game.carryForwardPowerUp is set.
     */
    public static void initGamePlayStatics() {

        if (!Game.carryForwardPowerUp) {
            PowerUp.powerUpCountTable = null;
        }

        CafeFoodContainer.allFoodsToProduce = null;
        CafeFoodContainer.addFoodsNumberPool = null;
        CafeFoodContainer.foodContainerLists = null;
        CafeFoodContainer.foodContainerLists_includingHidden = null;
        CafeFoodContainer.foodsTOProduceArrayList = null;
        CafeFoodContainer.foodsTOProduceNumberPool = null;

        FoodOrderPanel.foodOrderPanelArrayList = null;
        CafeFoodOrder.activeFoodsInEnviroment = null;
        CafeFoodOrder.totalCafeFoodOrderList = null;
        CafeFoodOrder.totalCafeStringListHashTable = null;
        FoodOrderPanel.playOrderCompleteSoundIndex = -1;
        FoodOrderPanel.recipeTutorialsShown = 0;
        CafeDustBin.instance=null;
        CornerCustomer.allCustomers = null;
        CornerCustomer.activeCustomers = null;
        CornerCustomer.customerAutoSitIndex = -1;
        HUDPlayerInfo.COMBO_VFX_Y_OFFSET = 0;

        activeMagicianTable = null;
        CornerCustomer.spawnedMagician = null;
    }

    /**
     * Requests the game over screen directly, without the ad check that setGameOverScreen makes.
     */
    public void setGameOverScreen2() {
        setScreen(gameOverScreen);
    }

    /**
     * Player data is released before the guard, so that part runs even on a nested call. The
     * screens below are released at most once per outer call, each one null-checked and then
     * nulled.
     */
    public void _deallocateClass() {
        activeMagicianTable = null;
        if (playerQuery != null)
            playerQuery.deallocate();
        playerQuery = null;
        PlayerSupplies.deallocate();

        if (blockDeallocation)
            return;
        blockDeallocation = true;

        if (currentScreen != null)
            currentScreen._deallocateClass();
        currentScreen = null;

        if (pauseScreen != null)
            pauseScreen._deallocateClass();
        pauseScreen = null;

        if (gameOverScreen != null)
            gameOverScreen._deallocateClass();
        gameOverScreen = null;

        if (levelClearScreen != null)
            levelClearScreen._deallocateClass();
        levelClearScreen = null;

        if (saveMeScreen != null)
            saveMeScreen._deallocateClass();
        saveMeScreen = null;

        if (fadeOutScreen != null)
            fadeOutScreen._deallocateClass();
        fadeOutScreen = null;

        if (fadeInScreen != null)
            fadeInScreen._deallocateClass();
        fadeInScreen = null;

        if (controlSelectScreen != null)
            controlSelectScreen._deallocateClass();
        controlSelectScreen = null;

        if (resetScreen != null)
            resetScreen._deallocateClass();
        resetScreen = null;

        if (tutorialScreenMessage != null)
            tutorialScreenMessage._deallocateClass();
        tutorialScreenMessage = null;

        if (gameOverSurvival != null)
            gameOverSurvival._deallocateClass();
        gameOverSurvival = null;

        if (gameOverSideMission != null)
            gameOverSideMission._deallocateClass();
        gameOverSideMission = null;

        if (gameOverBossMission != null)
            gameOverBossMission._deallocateClass();
        gameOverBossMission = null;


        if (bossFightScreen != null)
            bossFightScreen._deallocateClass();
        bossFightScreen = null;

        if (gameOverBossRush != null)
            gameOverBossRush._deallocateClass();
        gameOverBossRush = null;

        if (gameOverTimeTrial != null)
            gameOverTimeTrial._deallocateClass();
        gameOverTimeTrial = null;

        ControllerManager._initStatic();

        if (debugBtn != null)
            debugBtn._deallocateClass();
        debugBtn = null;


        if (updateTimeCalculationTimer != null)
            updateTimeCalculationTimer._deallocateClass();
        updateTimeCalculationTimer = null;

        blockDeallocation = false;
    }

    /**
     * Per-frame order: ease the time scales, apply any pending screen switch (skipped while the
     * loading screen runs), then either run gameplay and the power-up buttons or update only the
     * overlay screen. Confetti, the tutorial message and the level-clear delay update whatever
     * screen is showing.
     */
    public void update() {

        boolean isDev = Debug.enabled;


        updateLerpDeltaTime();

        if (!GameGDX.instance.runningLoadingScreen) {
            setScreenBeforeUpdate();
        }


        if (currentScreen == null) {

            QuickShop.update();
            // While the quick shop is open the world stays frozen and only the shop updates.
            if (!QuickShop.isOpen())
                updateGamePlay();

            for (int i = 0; powerUpButtons != null && i < powerUpButtons.length; i++) {
                try {
                    // Exceptions from each button are swallowed, so one failing button stops
                    // neither the others nor the frame.
                    powerUpButtons[i].update();
                } catch (Exception e) {
                }
            }

        } else {
            currentScreen.update();
        }
		ConfettiGenerator.getInstance().update();

        // Updated every frame in addition to whatever screen is current.
        if (tutorialScreenMessage != null) {
            tutorialScreenMessage.update();
        }

        // The timer is turned off first so it fires only once, and the level clear is skipped when
        // the screen with ID 404 is already up.
        if (levelClearDelayTimer.update()) {
            levelClearDelayTimer.deactivate();
            if (currentScreen == null || currentScreen.ID != 404) {
                setLevelClearScreen();
            }
        }
    }

    /**
     * countFont stays null if loading fails; it is the font handed to each power-up button's
     * paint.
     */
    private void loadFonts() {
        try {
            countFont = new GameFont("fonts/hudFont/font");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Paints each button with its remaining count from PowerUp.powerUpCountTable, keyed by
     * attachment name, using 0 when there is no entry. Nothing paints until that table exists, and
     * a button that throws is skipped silently.
     */
    private void paintAbilityButtons(PolygonSpriteBatch g) {

        if (PowerUp.powerUpCountTable == null)
            return;

        for (int i = 0; i < powerUpButtons.length; i++) {
            try {
                String attachmentName = powerUpButtons[i].attachmentName;
                Integer abilityCount = PowerUp.powerUpCountTable.get(attachmentName);
                if (abilityCount == null) abilityCount = 0;
                powerUpButtons[i].paint(g, countFont, abilityCount);
            } catch (Exception e) {
            }
        }
    }

    /**
     * A press on any power-up button consumes the pointer, so pointerPressed goes no further.
     * While a letterbox object exists, the buttons are ignored.
     */
    private boolean checkForPowerUpAbilityButton(int x, int y) {
        if (letterBoxObject != null)
            return false;
        for (int i = 0; i < powerUpButtons.length; i++) {
            if (powerUpButtons[i].isClicked(x, y)) {
                return true;
            }
        }

        return false;
    }

    /**
     * On release over a button, plays sound 152 instead of activating when the count is missing or
     * below 1, the button is cooling down, or the player already has an ability active. Only a
     * successful PowerUp.activateAbility starts the cooldown. Any button under the pointer makes
     * this return true, even when activation was refused, so controllers and the HUD never see
     * that release.
     */
    private boolean checkForPowerUpButtonRelease(int x, int y) {

        if (letterBoxObject != null || PowerUp.powerUpCountTable == null)
            return false;

        boolean toReturn = false;
        for (int i = 0; i < powerUpButtons.length; i++) {
            PowerUpButtons abilityButton = powerUpButtons[i];
            if (abilityButton.isClicked(x, y)) {
                String attachmentName = abilityButton.attachmentName;
                Integer abilityCount = PowerUp.powerUpCountTable.get(attachmentName);
                if (abilityCount == null || abilityCount < 1 || abilityButton.isOnCooldown() || getPlayer().isAnyAbilityActivated()) {
                    SoundManager.play(152, false);
                } else {
                    if (PowerUp.activateAbility(attachmentName)) {
                        startCoolDown(abilityButton);
                    }

                }
                toReturn = true;
            }
        }
        return toReturn;
    }

    /**
     * A cooldown of zero from PowerUp.getCoolDown leaves the button usable again immediately.
     */
    private void startCoolDown(PowerUpButtons abilityButton) {
        float coolDownTime = PowerUp.getCoolDown(abilityButton);
        if (coolDownTime == 0) return;
        abilityButton.startCooldown(coolDownTime);
    }


    /**
     * Advances 16 ms per update whatever the real frame time, and clamps at the total. For 0.5 s
     * the total is 500: after 31 updates the clock reads 496, the 32nd update clamps 512 to 500,
     * and lerping ends in that same frame. The tween always runs from the start values captured by
     * setDeltaTime, not from the last applied ones.
     */
    private void updateLerpDeltaTime() {

        if (useLerpDeltaTime) {
            int totalTime = (int) (deltaTimeLerpTotalDuration_sec * 1000f);
            deltaTimeCurrentTime_ms = deltaTimeCurrentTime_ms + 16;
            if (deltaTimeCurrentTime_ms > totalTime) {
                deltaTimeCurrentTime_ms = totalTime;
            }

            float playerTargetDelta_Lerp = TweenFunctions.Cubic.tween(playerStartDeltaTime, playerTargetDeltaTime, deltaTimeCurrentTime_ms, totalTime);
            float worldTargetDelta_Lerp = TweenFunctions.Cubic.tween(worldStartDeltaTime, worldTargetDeltaTime, deltaTimeCurrentTime_ms, totalTime);

            setDeltaTimePostLerp(playerTargetDelta_Lerp, worldTargetDelta_Lerp);

            if (deltaTimeCurrentTime_ms == totalTime)
                useLerpDeltaTime = false;
        }
    }

    public void paintGamePlay(PolygonSpriteBatch g) {
        if (PolygonMap.getInstance() != null) PolygonMap.getInstance().paint(g);
    }

    /**
     * An open screen paints in place of the map. Each frame, when a primary player exists, its
     * draw order is sent to the debug display.
     */
    public void paint(PolygonSpriteBatch g, float frameTime) {

        if (playerQuery != null) {
            if (playerQuery.getPrimaryPlayer() != null) {
                DebugScreenDisplay.addGameplayStat("drawOrder", ViewGameplay.playerQuery.getPrimaryPlayer().drawOrder);
            }
        }

        if (currentScreen != null) {
            currentScreen.paintScreen(g);
        } else {
            paintGamePlay(g);
        }
    }

    /**
     * LaserBeam.preUpdate and postUpdate bracket the frame. Collision detection runs after the map
     * and camera updates so it sees this frame's positions, and score and HUD update last.
     */
    public void updateGamePlay() {

        LaserBeam.preUpdate();
        ControllerManager.update();

        if (PolygonMap.getInstance() != null) {
            PolygonMap.getInstance().update();
        }

        // Once the 0.1 s has run out, clearing the timer allows world clicks again in
        // pointerPressed. It only counts down while gameplay is updating.
        if (objectClickedTimer.update()) {
            objectClickedTimer.deactivate();
        }

        playerStoppingDetector.update();

        if (PolygonMap.getInstance() != null) {
            PolygonMap.getInstance().updateOnGUI();
        }
        CameraController.update();

        // Reports a null camera with a tag built from its state; for example, a null polygon map
        // and an uninitialised controller give "CamNull_gamplay polygon_null_notInit". Any
        // throwable from the report is swallowed.
        try {
            if (CameraController.camera == null) {
                String msg = "polygon";

                if (CameraController.polygonMap == null) {
                    msg += "_null";
                } else {
                    msg += "_NOT_null";
                }

                if (!CameraController.isInitialized()) {
                    msg += "_notInit";
                }

                PlatformService.reportError("CamNull_gamplay " + msg, new NullPointerException());
            }
        } catch (Throwable throwable) {
        }

        CollisionManager.detectCollision();
        LaserBeam.postUpdate();
        ScoreManager.update();
        HUDManager.update();

    }

    public void paintGUI(PolygonSpriteBatch g) {

        g.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        // With no screen open, a letterbox object replaces all HUD, controller and button
        // painting, but the map GUI and the quick shop still paint over it. With a screen open,
        // only that screen's GUI paints. Confetti, camera GUI and camera-shake debug draw in both
        // cases.
        if (currentScreen == null) {
            if (letterBoxObject != null) {
                letterBoxObject.paintOnGUI(g);
            } else {
                if (Debug.enabled)
                    ScoreManager.paint(g);

                if (rightSideHeathBar != null)
                    rightSideHeathBar.paintGUI(g);
                if (leftSideHealthBar != null)
                    leftSideHealthBar.paintGUI(g);

                ControllerManager.paint(g);
                HUDManager.paint(g);
                paintAbilityButtons(g);
            }
            if (PolygonMap.getInstance() != null) PolygonMap.getInstance().paintOnGUI(g);

            QuickShop.paint(g);
        } else {
            currentScreen.paintScreenGUI(g);
        }


        ConfettiGenerator.getInstance().paintGUI(g);
        CameraController.paintOnGUI(g);

        drawCamShakeDebug(g);

        // Debug builds also print the current level's display name at (100, 150); a failure there
        // is printed, not thrown.
        if (!Debug.enabled) {
            return;
        }

        try {
            Bitmap.drawString(g, LevelInfo.getCurrentLevel().getDisplayName(), 100.0f, 150.0f);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the shake cause, plus the animation name with its loop count, at 10% of screen width.
     * The text is cleared once the timer fires and CamShakeSpine reports no shaking.
     */
    private void drawCamShakeDebug(PolygonSpriteBatch g) {
        if (camShakeAnimDebugStr != null && Debug.enabled) {
            Bitmap.drawString(g, camShakeCauseDebugStr + "", GameManager.screenWidth * 0.1f, GameManager.screenHeight * 0.05f);
            Bitmap.drawString(g, camShakeAnimDebugStr + ": " + camShakeLoop, GameManager.screenWidth * 0.1f, GameManager.screenHeight * 0.1f);

            if (camShakeAnimDebugTimer.update(1) && !CamShakeSpine.isShaking) {
                camShakeAnimDebugStr = null;
            }

        }
    }

    /**
     * Outside publish builds, several key codes trigger test shortcuts, some of them calling
     * setGameOverScreen, whatever screen is open. Keys reach the controllers unless the debug free
     * scroller is showing its test object.
     */
    public void keyPressed(int keyCode, int gamePadId) {
        if (!Game.isPublishBuild) {
            if (keyCode == 166) {
                showFoodNames = !showFoodNames;
            }
            if (keyCode == 159) {
                getPlayer().setLevelClearVFX();
            }
            if (keyCode == 160) {
                ViewGameplay.getInstance().setGameOverScreen();
            }
            if (keyCode == 157) {
                getPlayer().activateDoubleMoneyPowerUp();
                setGameOverScreen();
            }

            if (keyCode == 165) {
                getPlayer().setLevelClearAfterTimer();
            }

            if (keyCode == 158) {
                ViewGameplay.getInstance().setGameOverScreen();
            }
        }
        if (Debug.enabled) {
            CinematicManager.keyPressed(keyCode);
        }
        if (keyCode == 109) {
            if (CameraController.isManualControl()) {
                GameManager.closeShutter(2);
            }
        }

        if (!DebugFreeScroller.showTestObject)
            ControllerManager.keyPressed(keyCode, gamePadId);
    }

    public void keyReleased(int keyCode, int gamePadId) {
        if (currentScreen != null)
            currentScreen.keyReleased(keyCode);

        if (!DebugFreeScroller.showTestObject)
            ControllerManager.keyReleased(keyCode, gamePadId);
    }

    public void keyRepeated(int keyCode, int gameCode) {
        if (currentScreen != null)
            currentScreen.keyRepeated(keyCode);
    }

    /**
     * Gameplay input runs when no screen is open or the screen with ID 421 is open. The early
     * returns for a missing map, a hidden pause button, a pause press, the quick shop or a
     * tutorial-blocked click also keep screen 421 from receiving the press.
     */
    public void pointerPressed(int id, int pointerX, int pointerY) {
        stop = false;

        if (Debug.enabled && currentScreen == null) {
            CinematicManager.pointerPressed(id, pointerX, pointerY);
        }

        if (checkForPowerUpAbilityButton(pointerX, pointerY)) {
            return;
        }
        if (currentScreen == null || currentScreen.ID == 421) {
            if (PolygonMap.getInstance() == null)
                return;
            if (!HUDManager.showPause) return;
            // Pause works only while the quick shop is closed; it plays the click sound and
            // requests the pause screen.
            if (!QuickShop.isOpen() && HUDManager.isPausePressed(pointerX, pointerY)) {
                Game.playClickSound();
                setPauseScreen();
                return;
            }

            // The quick shop gets the press through its pointerReleased handler; when it reports
            // the press as handled, no world click happens.
            if (QuickShop.pointerReleased(pointerX, pointerY))  return;

            // A world click converts the point to world coordinates, tells the player, clicks only
            // the first on-screen clickable object under the point, and starts the debounce.
            if (!objectClickedTimer.isActive()) {
                float x = Utility.getWorldCoOrdinateX(pointerX);
                float y = Utility.getWorldCoOrdinateY(pointerY);

                getPlayer().onClick(x, y);
                Iterator<GameObject> iterator = PolygonMap.getInstance().getClickableEntitiesInScreen().getIterator();
                while (iterator.moveNext()) {
                    GameObject object = iterator.currentElement();
                    if (object != null && object.isCollisionWithPoint(x, y)) {
                        // While the tutorial forces its own click, a press on any other object is
                        // dropped and goes no further.
                        if (TutorialHand2.getInstance().forceClickOnTutorial() && !TutorialHand2.getInstance().isClickedOnTutorial(x, y)) {
                            return;
                        }
                        // The tutorial is told about the click when the object is its target, or
                        // it is idle, or it forces clicks; this happens before the object receives
                        // the click.
                        if (
                                TutorialHand2.getInstance().entityToPointAt == object ||
                                        TutorialHand2.getInstance().isIdleMode() ||
                                        TutorialHand2.getInstance().forceClickOnTutorial()
                        ) {
                            TutorialHand2.getInstance().playerClicked();
                        }
                        object.clickGameObject(x, y);

                        objectClickedTimer.activate();
                        break;
                    }
                }
            }
        }
        if (currentScreen != null) {
            currentScreen.pointerPressed(id, pointerX, pointerY);
        }
    }

    @Override
    public void handleSwipe(int direction, int distance) {
    }

    /**
     * Power-up buttons get the release first and may consume it. Otherwise the controllers (unless
     * the free-scroller test object is shown) and the HUD receive it, and an open screen receives
     * it after that.
     */
    public void pointerReleased(int id, int pointerX, int pointerY) {

        if (currentScreen == null || currentScreen.ID == 421) {
            if (checkForPowerUpButtonRelease(pointerX, pointerY)) {
                return;
            }
            if (!DebugFreeScroller.showTestObject)
                ControllerManager.pointerReleased(id, pointerX, pointerY);

            HUDManager.pointerRelease(id, pointerX, pointerY);

        }


        if (currentScreen != null) {
            currentScreen.pointerReleased(id, pointerX, pointerY);
        }

    }

    private void createPowerUpButtons(SkeletonResources sr) {
        powerUpButtons = new PowerUpButtons[0];
    }

    /**
     * Matches attachment names exactly and returns the first match, or null when none matches.
     */
    public PowerUpButtons getAbilityButton(String name) {
        for (int i = 0; i < powerUpButtons.length; i++) {
            if (powerUpButtons[i].attachmentName.equals(name))
                return powerUpButtons[i];
        }
        return null;
    }

    /**
     * Requires playerQuery to be set; it is null after _deallocateClass or _deallocateStatic.
     */
    public static Player getPlayer() {
        return playerQuery.getPrimaryPlayer();
    }

    /**
     * Unlike press and release, the screen gets the drag before the controllers, and the
     * controllers get it even while the free-scroller test object is shown.
     */
    public void pointerDragged(int id, int pointerX, int pointerY) {

        if (currentScreen != null) {
            currentScreen.pointerDragged(id, pointerX, pointerY);
        }

        if (currentScreen == null || currentScreen.ID == 421) {

            ControllerManager.pointerDragged(id, pointerX, pointerY);

        }
    }

    /**
     * Back is passed to an open screen; with no screen open it opens the pause screen only when
     * the HUD allows pausing.
     */
    public void onBackKey() {
        if (currentScreen != null) {
            currentScreen.onBackKey();
        } else if (HUDManager.showPause) {
            setPauseScreen();
        }
    }

    /**
     * Pauses automatically only when no screen is open, Game.afterAdScreen equals 50 and no GUI
     * views are stacked.
     */
    public void pause() {
        if (currentScreen == null && Game.afterAdScreen == 50 && guiViews.size() == 0) {
            setScreen(pauseScreen);
        }
    }

    public void resume() {

    }

    public void loadPowerUpButtons() {
    }

    @Override
    public void paint3D(ModelBatch batch) {
    }

    /**
     * Full teardown when leaving gameplay. Confetti, pixmaps, packed atlases and VFX go first,
     * then this view's screens through _deallocateClass, then every registered static, then
     * sounds, music and many gameplay statics. The pending screen request is cleared at the start
     * so no stale switch survives.
     */
    public void deallocate() {
        CornerCustomer.spawnedMagician = null;
        newScreenToSet = null;
        newScreenRequested = false;
        BurstingConfettiGenerator._deallocateStatic();
        ListsToDisposeLists.forceRemoveAllPixmaps();
        Bitmap.disposePackedAtlas();
        Bitmap.clearPackedAtlas();
        FlyingScoreOrb._deallocateStatic();
        SpriteVFX._deallocateStatic();

        _deallocateClass();

        // Runs after _deallocateClass, so this view's screens are already released when the
        // registered statics reset.
        DeallocateStatic._deallocateAllStatics();

        SoundManager.removeAll();

        ParticleEffectManager.soundForEffect = null;


        MusicManager.deallocate();

        initGamePlayStatics();

        PlayerInventory._initStatic();

        ExplosiveObject.deallocateList();

        FormationAttack.deallocateThis();

        StackOfViewsEntered.clear();

        CollisionManager.deallocate();

        PlayerProfile.resetWaves();

        GunAndMeleeItems.deallocateAllGunInstance();
        StaticInitializer.initOnLevelEnd();

        InformationCenter.resetPriceMultiplierAndIncrementalNum();

        Bitmap.setCurrentPackingMode(Bitmap.Packing.NONE);

        CustomBullet._initStatic();

        QuickShop.deallocate();

        GridBlocker.gridBlockerArrayList = null;
        CustomerSpawner.instance = null;
        CafeCornerCustomerQueue.queues = null;
        CafeCornerCustomerQueue.tempCustomerTable = null;
        CafeCornerCustomerQueue.tempCustomerWaitTimerArray = null;
        // The manager's lists are cleared before the reference to it is dropped.
        if (CustomBulletManager.instance != null)
         CustomBulletManager.instance.clearLists();
        CustomBulletManager.instance = null;
        CafeTable.allTables = null;
        CustomBullet._deallocateStatic();

        Bitmap.useRuntimePacker = false;

        if (decoAnimScreen != null) {
            decoAnimScreen.deallocate();
        }
        decoAnimScreen = null;

        CornerCustomer.customersInScene = null;
    }

    /**
     * Without an entity table nothing happens, not even the forward to the screen. A known name
     * makes the camera follow that entity; an unknown name goes to GameError.throwError. In both
     * cases the open screen also gets the name, provided throwError returns.
     */
    public void userInputReceived(int id, String name) {
        if (PolygonMap.entityNameTable == null)
            return;
        Entity entity = PolygonMap.entityNameTable.get(name);

        if (entity == null) {
            GameError.throwError("Entity Not Found: " + name);
        } else {
            CameraController.setFollowObject(entity);
        }

        if (currentScreen != null)
            currentScreen.userInputReceived(name);


    }

    /**
     * Creates the three special-customer probabilities from the level's base chance, increment and
     * maximum count. The magician one passes 999 where the other two pass the level's simultaneous
     * limit.
     */
    public void initProbability(Level level) {

        probabilityMagician = new Probability(level.getMagicianCustomerProbability_Base(), level.getMagicianCustomerProbability_Increment(), level.getMaxSpecialCustomer_magician(), 999);
        probabilityHideCustomer = new Probability(level.getHideFoodCustomerProbability_Base(), level.getHideFoodCustomerProbability_Increment(), level.getMaxSpecialCustomer_hide(), level.getLimitSimultaneousCustomer_hide());
        probabilityRandomFoodCustomer = new Probability(level.getRandomCustomerProbability_Base(), level.getRandomCustomerProbability_Increment(), level.getMaxSpecialCustomer_random(), level.getLimitSimultaneousCustomer_random());

    }

    /**
     * Choice 1 on dialogs 2007 and 2008 returns before the screen forward, so an open screen never
     * sees it; other choices buy buttonLabels[0] with 100 and a third argument of 1 or 0. Dialogs
     * 2012 and 2013 always buy with 2. Dialog 2006 with no screen open shows the quit warning,
     * whose answer comes back here under its constant; choice 0 changes to view 517 and clears the
     * view stack.
     */
    public void userSelectionReceived(int controlID, int choice, String[] buttonLabels) {

        if (controlID == 2007) {

            if (choice == 1) {
                return;
            } else {
                ShopManagerV2.instantPurchase(buttonLabels[0], 100, 1);
            }

        } else   if (controlID == 2008) {

            if (choice == 1) {
                return;
            } else {
                ShopManagerV2.instantPurchase(buttonLabels[0], 100, 0);
            }

        } else if (controlID == 2012) {
            ShopManagerV2.instantPurchase(buttonLabels[0], 100, 2);
        } else if (controlID == 2013) {
            ShopManagerV2.instantPurchase(buttonLabels[0], 100, 2);
        } else if (currentScreen == null && controlID == 2006) {
            PlatformService.showOptionsDialog(Constants.DIALOGBOX_EXIT_GAMPLY_FOR_CASH_PURCHASE_WARNING, "Quit?", "All your unsaved progress will be lost. Do you wish to quit?", new String[]{"Yes", "No"});
        } else if (controlID == Constants.DIALOGBOX_EXIT_GAMPLY_FOR_CASH_PURCHASE_WARNING && choice == 0) {
            Game.changeView(517);
            StackOfViewsEntered.clear();
        }

        if (currentScreen != null)
            currentScreen.userSelectionReceived(controlID, choice, buttonLabels);
    }

    /**
     * Entity lifecycle callbacks only log the entity's UID.
     */
    public void onDestroy(Entity e) {
        Debug.print("Entity Destroy Event " + e.getUID());

    }

    public void onCreate(Entity e) {
        Debug.print("Entity Create Event " + e.getUID());

    }

    public void onEvent(int id, Entity source, Object[] details) {
        Debug.print("Event " + id + " from " + source.getUID());

    }

    public void setLevelClearScreenWithDelay() {
        levelClearDelayTimer.activate();
    }

    /**
     * The delay timer is cancelled first so it cannot trigger again. When the interstitial
     * threshold is met and ads are on, a downloaded "start" ad is preferred over "middle"; showing
     * either sets Game.afterAdScreen to 53 instead of opening the screen here.
     * setLevelClearScreen2 runs only when no ad is shown.
     */
    public void setLevelClearScreen() {
        levelClearDelayTimer.deactivate();

        if (Game.checkInterstitialThreshold() && !Game.disableAds && AdManager.isDownloaded("start")) {
            Game.afterAdScreen = 53;
            AdManager.showAd("start");
            AdManager.downloadAd("middle");
            AdManager.downloadAd("end");
        } else if (Game.checkInterstitialThreshold() && !Game.disableAds && AdManager.isDownloaded("middle")) {
            Game.afterAdScreen = 53;
            AdManager.showAd("middle");
        } else {
            setLevelClearScreen2();
        }
    }

    /**
     * Does nothing when the level clear screen is already current. Otherwise it hides the spinner,
     * starts a "middle" ad download when that ad is neither downloading nor downloaded, and
     * requests the screen.
     */
    public void setLevelClearScreen2() {
        if (currentScreen != levelClearScreen) {

            PlatformService.hideProgressSpinner();
            if (!Game.disableAds && !AdManager.isDownloading("middle") && !AdManager.isDownloaded("middle")) {
                AdManager.downloadAd("middle");
            }

            setScreen(levelClearScreen);
        }
    }


    public void mouseMoved(int mouseX, int mouseY) {
        if (currentScreen != null) {
            currentScreen.mouseMoved(mouseX, mouseY);
        }
    }

    /**
     * Uses the same ad choice as setLevelClearScreen but with 52, and after showing a "middle" ad
     * it starts a "start" download. The game over screen is requested directly only when no ad is
     * shown.
     */
    public void setGameOverScreen() {
        if (Game.checkInterstitialThreshold() && !Game.disableAds && AdManager.isDownloaded("start")) {
            Game.afterAdScreen = 52;
            AdManager.showAd("start");
            AdManager.downloadAd("middle");
            AdManager.downloadAd("end");
        } else if (Game.checkInterstitialThreshold() && !Game.disableAds && AdManager.isDownloaded("middle")) {
                Game.afterAdScreen = 52;
                AdManager.showAd("middle");
                AdManager.downloadAd("start");
            }else {
                setGameOverScreen2();
            }
        }

    /**
     * With no screen open, shows a message box and pauses; with a screen open, nothing happens.
     */
    @Override
    public void controllerDisconnected() {
        if (currentScreen == null) {
            PlatformService.showMessageBox("Controller", "Controller Disconnected");
            setPauseScreen();
        }
    }

    /**
     * Uses the same ID mapping as getDynamicConfigSpot but falls back to -1 and skips the
     * rate-dialog check; for example, ID 404 always gives 5 and ID 421 gives -1.
     */
    @Override
    public int getPromoSpot() {
        if (currentScreen == null)
            return -1;
        else {
            switch (currentScreen.ID) {
                case 405:
                    return 6;
                case 404: {
                    return 5;
                }
                case 401:
                    return 4;
                case 400:
                    return 3;
                default:
                    return -1;
            }
        }
    }

}
