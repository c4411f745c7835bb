/*
 * Holds the game's shared art in static fields: bitmaps, sprite-frame arrays, Spine skeleton
 * resources, fonts, and the scale factors used to build them. loadScales reads a CSV into config
 * and copies known keys into the scale fields. The load methods then build each resource into its
 * field, most of them only while that field is null, taking sizes from those scale fields or from
 * config lookups with defaults. Other code reads the public fields directly until
 * _deallocateStatic disposes what is held and nulls the references. _initStatic only resets fields
 * and leaves config as an empty dictionary, so loaders that read config need it or loadScales to
 * run first.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.gamemanager.permanence.BloodSplatter;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.buttons.IAPGUIButtonScrollable;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.SpriteFrame;

import java.io.IOException;

/**
 * All cached state here is static. The one instance field, blockDeallocation, is read only by the
 * instance method _deallocateClass, so code that loads or reads resources never needs an instance.
 */
public class BitmapCacher {
    /**
     * Built by loadAdditiveVFX only while null, so the folder and scale chosen by the first call
     * after a reset stay in place until _deallocateStatic disposes it.
     */
    public static SkeletonResources AdditiveVFXResource;
    /**
     * Built by loadFireVFX at whatever vfxScale held at that moment; later changes to vfxScale do
     * not reach an already built resource.
     */
    public static SkeletonResources FireVFXResource;
    /**
     * Shared by every loadVFX call. unloadVFX or _deallocateStatic must clear it before a
     * different scale or folder can take effect.
     */
    public static SkeletonResources VFXResource;
    public static float aerialAI;
    public static float airStrikePlaneScale;
    public static float antBossScale;
    public static float ariesBossScale;
    public static float armyTruckScale;
    public static Bitmap backButton;
    /**
     * Marker for the whole joystick set. loadVirtualJoyStickAssests fills all fourteen joystick
     * fields only when this is null, and unloadVirtualJoyStickAssests disposes the set only when
     * this is non-null, so the fourteen are always loaded and cleared together.
     */
    public static Bitmap backgroundCircle;
    public static Bitmap backgroundGameOverScreen;
    public static float bigGuyScale;
    public static float bombSiteScale;
    static Bitmap bossFrame;
    static Bitmap bossGlow;
    static Bitmap bossIcon;
    static Bitmap bossNumberFrame;
    public static Bitmap bubble;
    public static float bugBossScale;
    public static Bitmap bulletImg;
    public static float bulletsScale;
    private static float bulletsScaleGUI;
    /**
     * Guard for all three bursting arrays: loadConfetti extracts burstingConfetti1, 2 and 3 only
     * while this one is null.
     */
    public static SpriteFrame[] burstingConfetti1;
    public static SpriteFrame[] burstingConfetti2;
    public static SpriteFrame[] burstingConfetti3;
    public static SkeletonResources cafeChairs;
    public static SkeletonResources cafeFoodSpecial;
    public static SkeletonResources cafeTable;
    public static SkeletonResources chefSkeletonMaxGUI;
    public static SkeletonResources chefSkeletonResources;
    public static float collapsingPlatformScale;
    public static SpriteFrame[] confettiCircleOrange;
    public static SpriteFrame[] confettiCircleRed;
    public static SpriteFrame[] confettiCircleYellow;
    public static SpriteFrame[] confettiGroup1;
    public static SpriteFrame[] confettiRibbons1;
    public static SpriteFrame[] confettiRibbons2;
    public static SpriteFrame[] confettiRibbons3;
    public static SpriteFrame[] confettiRibbons4;
    public static SpriteFrame[] confettiRibbons5;
    public static SpriteFrame[] confettiRibbons6;
    public static SpriteFrame[] confettiSparkle;
    public static SpriteFrame[] confettiSquareBlue;
    public static SpriteFrame[] confettiSquareGreen;
    public static SpriteFrame[] confettiSquareOrange;
    public static SpriteFrame[] confettiSquarePink;
    public static SpriteFrame[] confettiSquareRed;
    /**
     * Settings read from the CSV passed to loadScales; loaders read it through config.get(key,
     * default) and parse the text as a float. _initStatic sets it to an empty dictionary and
     * _deallocateStatic sets it to null, so it must be repopulated before any config-reading
     * loader runs.
     */
    public static DictionaryKeyValue<String, String> config;
    public static SkeletonResources containerUpgradeSpine;
    public static Bitmap continueButton;
    public static Bitmap continueButtonPressed;
    public static SkeletonResources cookingAssistant;
    public static SkeletonResources cookingCombo;
    public static SkeletonResources coverResource;
    public static float crawlerBotScale;
    public static float crawlerScale;
    public static Bitmap currentControllerBitmap;
    /**
     * Customer skeleton resources keyed by full folder path, e.g.
     * Images/GameObjects/Customers/set1/waiter_skeleton. Built by loadCustomerSkeletonRes and read
     * by getCustomerSkeletonRes; _deallocateStatic disposes and removes each entry.
     */
    private static DictionaryKeyValue<String, SkeletonResources> customerSkeletonResourceTable;
    /**
     * Non-null once loadCustomerSkeletonRes has run. Its presence, not the table's, decides
     * whether that method rebuilds the customer resources, so both are nulled together on
     * teardown.
     */
    public static NumberPool<SkeletonResources> customerSkeletonResourcesNumberPool;
    public static Bitmap customerTimeBG;
    public static Bitmap customerTimeFill;
    /**
     * Marker for the d-pad set, in the same way backgroundCircle marks the joystick set.
     * loadDpadControlerAssest fills all fifteen d_pad fields when it is null, and
     * unloadDpadBitmaps disposes them only when it is non-null.
     */
    public static Bitmap d_pad_backgroundCircle;
    public static Bitmap d_pad_dpadBitmap;
    public static Bitmap d_pad_dpadBitmapPressed;
    public static Bitmap d_pad_jumpBitmap;
    public static Bitmap d_pad_jumpPressedBitmap;
    public static Bitmap d_pad_missileBitmap;
    public static Bitmap d_pad_missilePressedBitmap;
    public static Bitmap d_pad_rideInBitmap;
    public static Bitmap d_pad_rideInPressedBitmap;
    public static Bitmap d_pad_rideOutBitmap;
    public static Bitmap d_pad_rideOutPressedBitmap;
    public static Bitmap d_pad_shootBitmap;
    public static Bitmap d_pad_shootPressedBitmap;
    public static Bitmap d_pad_switchBitmap;
    public static Bitmap d_pad_switchPressedBitmap;
    public static float dancingBotScale;
    public static Bitmap dialogueBase;
    public static float directionPointerScale;
    public static SkeletonResources directionResources;
    public static float directionScale;
    public static float dropPodScale;
    public static SkeletonResources dustBinSkeletonResoruce;
    public static Bitmap emptyStar;
    public static SpriteFrame[] explosionArmSprites;
    public static SkeletonResources explosiveObject;
    public static float explosiveObjectScale;
    public static Bitmap facebookButton;
    public static Bitmap facebookButtonPressed;
    public static float fatGuyScale;
    public static Bitmap filledStar;
    public static float flyingBot1Scale;
    public static float flyingBot2Scale;
    public static Bitmap foodCountCircle;
    public static float formationAttackScale;
    public static float formationBlastScale;
    public static SkeletonResources formationBlastsRes;
    public static Bitmap gameOver;
    public static Bitmap gameOverScreenBackPanel;
    public static float geminiBossScale;
    public static float giantRoboBossScale;
    public static Bitmap goldRewardPanelA;
    public static Bitmap goldRewardPanelAA;
    public static Bitmap goldRewardPanelB;
    public static Bitmap goldRewardPanelBB;
    public static Bitmap goldRewardPanelC;
    public static Bitmap goldRewardPanelCC;
    public static Bitmap goldRewardPanelS;
    public static Bitmap goldRewardPanelSS;
    public static Bitmap greenTimerBG;
    public static Bitmap greenTimerFG;
    public static Bitmap greenTimerRing;
    /**
     * Points at Game.font2 through loadGUIFonts. _deallocateStatic neither disposes nor nulls it,
     * so its lifetime is not tied to this class's teardown.
     */
    public static GameFont guiFonts;
    public static float helicopterScale;
    static Bitmap hpBarBg;
    static Bitmap hpBarFill;
    static Bitmap hpBarFrame;
    /**
     * Guard for the three small health-bar bitmaps: loadHealthBar loads hpSmallBar, hpSmallFill
     * and hpSmallFrame together only while this is null.
     */
    public static Bitmap hpSmallBar;
    public static Bitmap hpSmallFill;
    public static Bitmap hpSmallFrame;
    public static GameFont hudFont;
    public static float hudScale;
    public static float humanTurretScale;
    public static Bitmap innerCircleBitmap;
    public static float jellyFishScale;
    public static float jumBossScale;
    public static float jumBossWaveScale;
    public static Bitmap jumpBitmap;
    public static Bitmap jumpPressedBitmap;
    public static float komodoBossScale;
    /**
     * Frame animations keyed by the last path segment of each animated laser image, without
     * extension. Null until loadLaserAssets runs, and null again after _deallocateStatic.
     */
    public static DictionaryKeyValue<String, FrameAnimation> laserAnimations;
    /**
     * Single bitmaps keyed by the last path segment of each anticipation image, extension
     * included, because those paths are listed with their extensions kept.
     */
    public static DictionaryKeyValue<String, Bitmap> laserAnticipations;
    public static Bitmap laserBeamTurningOn;
    public static SpriteFrame[] laserBulletBeam;
    public static SpriteFrame[] laserMagician;
    public static float laserNodeScale;
    public static SkeletonResources levelButtonAnimationResource;
    public static SkeletonResources levelCearVFXREsource;
    public static SkeletonResources levelClearSkel;
    public static SkeletonResources levelClearSkel_metaLoop;
    public static SkeletonResources levelSelectViewResource;
    public static Bitmap lockBitmap;
    public static float machineGunScale;
    public static SkeletonResources magicianCustomerSkeletRes;
    public static Bitmap max_0;
    public static Bitmap max_1_2;
    public static Bitmap max_3_4;
    public static Bitmap max_5;
    public static Bitmap missileBitmap;
    public static Bitmap missilePressedBitmap;
    public static SkeletonResources missionSpotIndicator;
    /**
     * Scale for missionSpotIndicator. No key in loadScales sets it; the initialiser and
     * _initStatic both give it 1.
     */
    private static float missionSpotScale = 1f;
    public static float motherBotScale;
    public static float motherSpawnerBossScale;
    public static float motherTankScale;
    public static float ninjaRoboScale;
    public static Bitmap noAdBItmap;
    public static Bitmap notificatioBase;
    public static SkeletonResources orderBubble;
    public static float parachuteScale;
    public static SkeletonResources pauseSkeleton;
    public static Bitmap pcCurrencyBitmap;
    public static float planeBombThrowScale;
    public static float planeSmasherScale;
    public static float platformScale;
    public static Bitmap playerDestinationPin;
    /**
     * Read by loadPlayerLandSkeleton as the Spine binary scale. It is 0 after _initStatic until
     * loadScales finds a playerScale key.
     */
    public static float playerScale;
    public static SkeletonResources playerSkeletonMax;
    public static SkeletonResources playerSkeletonMaxAssisstant;
    public static SkeletonResources playerSkeletonMaxGUI;
    public static float playrDroneScale;
    public static float policeJeepScale;
    public static float powerUpGUIScale;
    public static float powerUpScale;
    public static SkeletonResources powerUps;
    public static SkeletonResources quickShopItemRes;
    public static SkeletonResources quickShopRes;
    public static Bitmap quitButtonOff;
    public static Bitmap quitButtonOn;
    public static float raftPlatformScale;
    public static Bitmap rcCurrencyBitmap;
    public static Bitmap redTick;
    public static Bitmap redTimerBG;
    public static Bitmap redTimerFG;
    public static Bitmap redTimerRing;
    public static Bitmap resetButton;
    public static Bitmap restartButtonOff;
    public static Bitmap restartButtonOn;
    public static Bitmap rideInBitmap;
    public static Bitmap rideInPressedBitmap;
    public static Bitmap rideOutBitmap;
    public static Bitmap rideOutPressedBitmap;
    public static float roboWithShieldScale;
    public static float runningBombScale;
    public static float sagittariusBossScale;
    public static float scorpioBossScale;
    public static float sensorBombScale;
    public static SkeletonResources shakeHurtSkeletonResource;
    public static Bitmap shootBitmap;
    public static Bitmap shootPressedBitmap;
    public static float shotGunBulletScale;
    /**
     * Lazily created cache for getSkeletonResFromTable, keyed by the normalised folder name. Each
     * entry is loaded once at scale 2 and reused for every later request of the same name.
     */
    private static DictionaryKeyValue<String, SkeletonResources> skeletonResTable;
    public static Bitmap skipButton;
    public static Bitmap skipButtonPressed;
    public static float smallBugBotScale;
    public static float smallGuyScale;
    public static Bitmap smallPanel;
    public static float smasherScale;
    public static SkeletonResources specialVFXResource;
    public static float submarine1Scale;
    public static float submarine2Scale;
    public static float submarine3Scale;
    /**
     * Also guards submitPressed: loadLevelClearAssests creates both only while submit is null.
     */
    public static Bitmap submit;
    public static Bitmap submitPressed;
    public static Bitmap switchBitmap;
    public static Bitmap switchPressedBitmap;
    public static float switchScale;
    public static SkeletonResources tableFormation;
    public static float tank1Scale;
    public static float tank2Scale;
    public static float tank3Scale;
    public static float tank4Scale;
    public static float tank5Scale;
    public static Bitmap timeBitmap;
    public static SkeletonResources timeSlowSkeletonResources;
    public static SpriteFrame[] trailSprites;
    public static Bitmap transparentScreen;
    public static float truckScale;
    public static SkeletonResources tutorialHand;
    private static float tutorialPanelScale;
    private static float tutorialSceneScale;
    public static Bitmap usdCurrencyBitmap;
    /**
     * Starts at 0.5 and changes only when the CSV has a vfxScale key; _initStatic does not reset
     * it. It is read when the VFX, fire and additive VFX resources are first built.
     */
    public static float vfxScale = 0.5f;
    /**
     * Starts at 0.15 and changes only when loadScales finds vfxScaleGUI; _initStatic does not
     * reset it.
     */
    private static float vfxScaleGUI = 0.15f;
    public static SkeletonResources vfxTrailResources;
    public static SkeletonResources victoryStarSkeleton;
    public static float wallCrawlerBossScale;
    public static float wallMachineBossScale;
    public static float wallTurretScale;
    public static float wallmachineBossSpawnerScale;
    public static float wallmachineBossWeakSpotScale;
    public static SkeletonResources watchResource;
    /**
     * Read by loadWatch. It is set from the watchScale key and is not reset by _initStatic, so it
     * keeps the last loaded value, or 0 if no CSV has supplied one.
     */
    private static float watchScale;
    public static float waterMineScale;
    public static float waveCompleteScale;
    public static float zodiacBossScale;
    /**
     * Instance flag checked by _deallocateClass; it is the only non-static field.
     */
    boolean blockDeallocation = false;

    /**
     * Releases the cached resources it knows of. Each field is disposed when non-null and then set
     * to null, so a second call, or a call before anything was loaded, only resets references.
     * Some fields are left alone, such as guiFonts, levelSelectViewResource and
     * levelButtonAnimationResource. Parachute's bitmap is only nulled.
     */
    public static void _deallocateStatic() {
        // Parachute's shared bitmap is dropped by reference only; it is not disposed here.
        Parachute.bitmap = null;
        // Both controller sets are released through their own unload methods. Each method uses its
        // marker field to tell whether its set was loaded, so calling them when nothing is loaded
        // only nulls references.
        BitmapCacher.unloadVirtualJoyStickAssests();
        BitmapCacher.unloadDpadBitmaps();
        // SpriteFrame.dispose releases a whole frame array in one call. The same dispose-then-null
        // pattern repeats for every sprite-frame field below.
        if (laserMagician != null)
            SpriteFrame.dispose(laserMagician);
        laserMagician = null;

        // The three small health-bar bitmaps are disposed here but nulled further down, after the
        // customer table is cleared. loadHealthBar keys off hpSmallBar, so all three stay set
        // until that point.
        if (hpSmallBar != null)
            hpSmallBar.dispose();

        if (cafeTable != null)
            cafeTable.dispose();
        cafeTable = null;
        if (cafeChairs != null)
            cafeChairs.dispose();
        cafeChairs = null;

        if( magicianCustomerSkeletRes != null) {
            magicianCustomerSkeletRes.dispose();
            magicianCustomerSkeletRes = null;
        }
        if (hpSmallFill != null)
            hpSmallFill.dispose();
        if (hpSmallFrame != null)
            hpSmallFrame.dispose();
        if (playerDestinationPin != null)
            playerDestinationPin.dispose();
        if (tableFormation != null)
            tableFormation.dispose();
        tableFormation = null;
        if (confettiCircleOrange != null)
            SpriteFrame.dispose(confettiCircleOrange);
        confettiCircleOrange = null;
        if (confettiCircleRed != null)
            SpriteFrame.dispose(confettiCircleRed);
        confettiCircleRed = null;
        if (confettiCircleYellow != null)
            SpriteFrame.dispose(confettiCircleYellow);
        confettiCircleYellow = null;
        if (confettiSquareBlue != null)
            SpriteFrame.dispose(confettiSquareBlue);
        confettiSquareBlue = null;
        if (confettiSquareGreen != null)
            SpriteFrame.dispose(confettiSquareGreen);
        confettiSquareGreen = null;
        if (confettiSquarePink != null)
            SpriteFrame.dispose(confettiSquarePink);
        confettiSquarePink = null;
        if (confettiSquareOrange != null)
            SpriteFrame.dispose(confettiSquareOrange);
        confettiSquareOrange = null;
        if (confettiSquareRed != null)
            SpriteFrame.dispose(confettiSquareRed);
        confettiSquareRed = null;
        if (confettiGroup1 != null)
            SpriteFrame.dispose(confettiGroup1);
        confettiGroup1 = null;
        if (confettiSparkle != null)
            SpriteFrame.dispose(confettiSparkle);
        confettiSparkle = null;
        if (confettiRibbons1 != null)
            SpriteFrame.dispose(confettiRibbons1);
        confettiRibbons1 = null;
        if (confettiRibbons2 != null)
            SpriteFrame.dispose(confettiRibbons2);
        confettiRibbons2 = null;
        if (confettiRibbons3 != null)
            SpriteFrame.dispose(confettiRibbons3);
        confettiRibbons3 = null;
        if (confettiRibbons4 != null)
            SpriteFrame.dispose(confettiRibbons4);
        confettiRibbons4 = null;
        if (confettiRibbons5 != null)
            SpriteFrame.dispose(confettiRibbons5);
        confettiRibbons5 = null;
        if (confettiRibbons6 != null)
            SpriteFrame.dispose(confettiRibbons6);
        confettiRibbons6 = null;
        // Each customer resource is disposed and its entry is removed through the iterator, so the
        // table is empty before its reference is dropped. Folders listed twice by a level map to
        // the same path key, so a shared resource is disposed once.
        if (customerSkeletonResourceTable != null) {
            Iterator<String> iterator = customerSkeletonResourceTable.getIterator();
            while (iterator.moveNext()) {
                String key = iterator.currentElement();
                SkeletonResources skeletonResources = customerSkeletonResourceTable.get(key);
                if (skeletonResources != null)
                    skeletonResources.dispose();
                iterator.removeCurrentElement();
            }
        }
        customerSkeletonResourceTable = null;
        // Nulling the pool lets the next loadCustomerSkeletonRes rebuild both the pool and the
        // table for the level that is current then.
        customerSkeletonResourcesNumberPool = null;
        hpSmallBar = null;
        hpSmallFill = null;
        hpSmallFrame = null;
        playerDestinationPin = null;
        if (greenTimerBG != null)
            greenTimerBG.dispose();
        greenTimerBG = null;
        if (greenTimerRing != null)
            greenTimerRing.dispose();
        greenTimerRing = null;
        if (greenTimerFG != null)
            greenTimerFG.dispose();
        greenTimerFG = null;
        if (containerUpgradeSpine != null)
            containerUpgradeSpine.dispose();
        containerUpgradeSpine = null;

        if (foodCountCircle != null)
            foodCountCircle.dispose();
        foodCountCircle = null;
        // Same drain as the customer table. The null assignment sits inside the block because
        // getSkeletonResFromTable recreates the table lazily on its next use.
        if (skeletonResTable != null) {
            Iterator<String> iterator = skeletonResTable.getIterator();
            while (iterator.moveNext()) {
                String key = iterator.currentElement();
                SkeletonResources skeletonResources = skeletonResTable.get(key);
                if (skeletonResources != null)
                    skeletonResources.dispose();
                iterator.removeCurrentElement();
            }
            skeletonResTable = null;
        }
        if (redTimerBG != null)
            redTimerBG.dispose();
        redTimerBG = null;
       if (quickShopItemRes != null)
            quickShopItemRes.dispose();
        quickShopItemRes = null;
       if (quickShopRes != null)
            quickShopRes.dispose();
        quickShopRes = null;
        if (redTimerRing != null)
            redTimerRing.dispose();
        redTimerRing = null;
        if (redTimerFG != null)
            redTimerFG.dispose();
        redTimerFG = null;
        if (customerTimeBG != null)
            customerTimeBG.dispose();
        customerTimeBG = null;
        if (cookingAssistant != null)
            cookingAssistant.dispose();
        cookingAssistant = null;

        if (playerSkeletonMax != null)
            playerSkeletonMax.dispose();
        playerSkeletonMax = null;
        if (playerSkeletonMaxAssisstant != null)
            playerSkeletonMaxAssisstant.dispose();
        playerSkeletonMaxAssisstant = null;
        if (playerSkeletonMaxGUI != null)
            playerSkeletonMaxGUI.dispose();
        playerSkeletonMaxGUI = null;
        if (chefSkeletonMaxGUI != null)
            chefSkeletonMaxGUI.dispose();
        chefSkeletonMaxGUI = null;

        if (customerTimeFill != null)
            customerTimeFill.dispose();
        customerTimeFill = null;
        if (laserBulletBeam != null)
            SpriteFrame.dispose(laserBulletBeam);
        laserBulletBeam = null;
        // These two arrays go through Disposal.dispose rather than SpriteFrame.dispose.
        if (trailSprites != null)
            Disposal.dispose(trailSprites);
        trailSprites = null;
        if (explosionArmSprites != null)
            Disposal.dispose(explosionArmSprites);
        explosionArmSprites = null;
        if (shakeHurtSkeletonResource != null) shakeHurtSkeletonResource.dispose();
        shakeHurtSkeletonResource = null;
        if (cafeFoodSpecial != null)
            cafeFoodSpecial.dispose();
        cafeFoodSpecial = null;
        if (watchResource != null)
            watchResource.dispose();
        watchResource = null;
        if (cookingCombo != null)
            cookingCombo.dispose();
        cookingCombo = null;

        if (tutorialHand != null) {
        	tutorialHand.dispose();
        }
        tutorialHand = null;

        if (levelCearVFXREsource != null) levelCearVFXREsource.dispose();
        levelCearVFXREsource = null;
        if (vfxTrailResources != null) vfxTrailResources.dispose();
        vfxTrailResources = null;
        if (coverResource != null) coverResource.dispose();
        coverResource = null;
        coverResource = null;
        if (FireVFXResource != null) FireVFXResource.dispose();
        FireVFXResource = null;
        if (AdditiveVFXResource != null) AdditiveVFXResource.dispose();
        AdditiveVFXResource = null;
        if (VFXResource != null) VFXResource.dispose();
        VFXResource = null;
        if (specialVFXResource != null) specialVFXResource.dispose();
        specialVFXResource = null;
        if (powerUps != null) powerUps.dispose();
        powerUps = null;
        if (dustBinSkeletonResoruce != null)
            dustBinSkeletonResoruce.dispose();
        dustBinSkeletonResoruce = null;
       if (formationBlastsRes != null)
            formationBlastsRes.dispose();
        formationBlastsRes = null;
        if (burstingConfetti1 != null) SpriteFrame.dispose(burstingConfetti1);
        burstingConfetti1 = null;
        if (burstingConfetti2 != null) SpriteFrame.dispose(burstingConfetti2);
        burstingConfetti2 = null;
        if (burstingConfetti3 != null) SpriteFrame.dispose(burstingConfetti3);
        burstingConfetti3 = null;
        BurstingConfettiGenerator._deallocateStatic();
       if (explosiveObject != null)
            explosiveObject.dispose();
        explosiveObject = null;
        // config is nulled rather than emptied. Loaders that call config.get therefore need
        // _initStatic or loadScales to run again before they are used.
        config = null;


        if (orderBubble != null)
            orderBubble.dispose();
        orderBubble = null;
        if (chefSkeletonResources != null)
            chefSkeletonResources.dispose();
        chefSkeletonResources = null;
        if (directionResources != null)
            directionResources.dispose();
        directionResources = null;
        if (lockBitmap != null)
            lockBitmap.dispose();
        lockBitmap = null;

        if (facebookButton != null)
            facebookButton.dispose();
        facebookButton = null;
        if (facebookButtonPressed != null)
            facebookButtonPressed.dispose();
        facebookButtonPressed = null;
        if (continueButton != null)
            continueButton.dispose();
        continueButton = null;
        if (continueButtonPressed != null)
            continueButtonPressed.dispose();
        continueButtonPressed = null;
        if (smallPanel != null)
            smallPanel.dispose();
        smallPanel = null;
        if (bubble != null)
            bubble.dispose();
        bubble = null;
        if (backgroundGameOverScreen != null)
            backgroundGameOverScreen.dispose();
        backgroundGameOverScreen = null;
        if (gameOverScreenBackPanel != null)
            gameOverScreenBackPanel.dispose();
        gameOverScreenBackPanel = null;
        if (gameOver != null)
            gameOver.dispose();
        gameOver = null;
       if (missionSpotIndicator != null)
            missionSpotIndicator.dispose();
        missionSpotIndicator = null;
        if (transparentScreen != null)
            transparentScreen.dispose();
        transparentScreen = null;
        if (hudFont != null)
            hudFont.dispose();
        hudFont = null;
        if (shakeHurtSkeletonResource != null)
            shakeHurtSkeletonResource.dispose();
        shakeHurtSkeletonResource = null;
        if (usdCurrencyBitmap != null)
            usdCurrencyBitmap.dispose();
        usdCurrencyBitmap = null;
        if (rcCurrencyBitmap != null)
            rcCurrencyBitmap.dispose();
        rcCurrencyBitmap = null;
        if (pcCurrencyBitmap != null)
            pcCurrencyBitmap.dispose();
        pcCurrencyBitmap = null;
        if (timeBitmap != null)
            timeBitmap.dispose();
        timeBitmap = null;
        if (skipButton != null)
            skipButton.dispose();
        skipButton = null;
        if (skipButtonPressed != null)
            skipButtonPressed.dispose();
        skipButtonPressed = null;
        if (backButton != null)
            backButton.dispose();
        backButton = null;
        if (resetButton != null)
            resetButton.dispose();
        resetButton = null;
        if (currentControllerBitmap != null)
            currentControllerBitmap.dispose();
        currentControllerBitmap = null;
        if (pauseSkeleton != null) pauseSkeleton.dispose();
        pauseSkeleton = null;
        if (submit != null)
            submit.dispose();
        submit = null;
        if (submitPressed != null)
            submitPressed.dispose();
        submitPressed = null;

        if (dialogueBase != null)
            dialogueBase.dispose();
        dialogueBase = null;
       if (filledStar != null)
            filledStar.dispose();
        filledStar = null;
        if (emptyStar != null)
            emptyStar.dispose();
        emptyStar = null;
        if (max_5 != null)
            max_5.dispose();
        max_5 = null;
        if (max_3_4 != null)
            max_3_4.dispose();
        max_3_4 = null;
        if (max_1_2 != null)
            max_1_2.dispose();
        max_1_2 = null;
        if (max_0 != null)
            max_0.dispose();
        max_0 = null;
        if (laserBeamTurningOn != null)
            laserBeamTurningOn.dispose();
        laserBeamTurningOn = null;
        if (redTick != null)
            redTick.dispose();
        redTick = null;
       if (restartButtonOff != null)
            restartButtonOff.dispose();
        restartButtonOff = null;
        if (quitButtonOn != null)
            quitButtonOn.dispose();
        quitButtonOn = null;
        if (restartButtonOn != null)
            restartButtonOn.dispose();
        restartButtonOn = null;
        if (quitButtonOff != null)
            quitButtonOff.dispose();
        quitButtonOff = null;
        if (bulletImg != null)
            bulletImg.dispose();
        bulletImg = null;
        if (noAdBItmap != null)
            noAdBItmap.dispose();
        noAdBItmap = null;
        if (goldRewardPanelSS != null)
            goldRewardPanelSS.dispose();
        goldRewardPanelSS = null;
        if (goldRewardPanelS != null)
            goldRewardPanelS.dispose();
        goldRewardPanelS = null;
        if (goldRewardPanelAA != null)
            goldRewardPanelAA.dispose();
        goldRewardPanelAA = null;
        if (goldRewardPanelA != null)
            goldRewardPanelA.dispose();
        goldRewardPanelA = null;
        if (goldRewardPanelBB != null)
            goldRewardPanelBB.dispose();
        goldRewardPanelBB = null;
        if (goldRewardPanelB != null)
            goldRewardPanelB.dispose();
        goldRewardPanelB = null;
        if (goldRewardPanelCC != null)
            goldRewardPanelCC.dispose();
        goldRewardPanelCC = null;
        if (goldRewardPanelC != null)
            goldRewardPanelC.dispose();
        goldRewardPanelC = null;
        if (notificatioBase != null)
            notificatioBase.dispose();
        notificatioBase = null;
        if (hpBarBg != null)
            hpBarBg.dispose();
        hpBarBg = null;
        if (hpBarFill != null)
            hpBarFill.dispose();
        hpBarFill = null;
        if (hpBarFrame != null)
            hpBarFrame.dispose();
        hpBarFrame = null;
        if (bossFrame != null)
            bossFrame.dispose();
        bossFrame = null;
        if (bossNumberFrame != null)
            bossNumberFrame.dispose();
        bossNumberFrame = null;
        if (bossGlow != null)
            bossGlow.dispose();
        bossGlow = null;
        if (bossIcon != null)
            bossIcon.dispose();
        bossIcon = null;
        if (levelClearSkel != null)
            levelClearSkel.dispose();
        levelClearSkel = null;
        if (levelClearSkel_metaLoop != null)
            levelClearSkel_metaLoop.dispose();
        levelClearSkel_metaLoop = null;
        if (victoryStarSkeleton != null)
            victoryStarSkeleton.dispose();
        victoryStarSkeleton = null;

        // Keys are copied out with getAllKeys before the loop. Each FrameAnimation is then
        // deallocated and the map is cleared in one step, instead of entries being removed while
        // the map is walked.
        if (laserAnimations != null) {
            Object[] keys = laserAnimations.getAllKeys();
            int keyCount = keys.length;
            for (int j = 0; j < keyCount; ++j) {
                FrameAnimation anim = laserAnimations.get((String) keys[j]);
                anim.deallocate();
            }

            laserAnimations.clear();
            laserAnimations = null;
        }

        // Same pattern for the anticipation entries. These are plain Bitmaps, so they are disposed
        // rather than deallocated.
        if (laserAnticipations != null) {
            Object[] keys = laserAnticipations.getAllKeys();
            int keyCount = keys.length;
            for (int j = 0; j < keyCount; ++j) {
                Bitmap anim = laserAnticipations.get((String) keys[j]);
                anim.dispose();
            }

            laserAnticipations.clear();
            laserAnticipations = null;
        }
    }

    /**
     * Puts the static fields back to their starting values: references become null, scales 0,
     * missionSpotScale 1 and config a new empty dictionary. It disposes nothing, so anything still
     * loaded when it runs is dropped without release; run _deallocateStatic first when resources
     * are cached. hudScale, vfxScale, vfxScaleGUI, watchScale, bulletsScaleGUI and a few other
     * scales are not reset and keep their last values.
     */
    public static void _initStatic() {
        trailSprites = null;
        explosionArmSprites = null;
        laserMagician = null;
        // Also resets static state held by other classes: IAPGUIButtonScrollable.popular here, and
        // BloodSplatter's images later in the method.
        IAPGUIButtonScrollable.popular = null;
        noAdBItmap = null;
        customerSkeletonResourcesNumberPool = null;
        customerSkeletonResourceTable = null;
        skeletonResTable = null;
        containerUpgradeSpine = null;
        burstingConfetti1 = burstingConfetti2 = burstingConfetti3 = null;
        customerTimeFill = null;
        customerTimeBG = null;
        redTimerBG = null;
         tableFormation = null;
        redTimerRing = null;
         redTimerFG = null;
         greenTimerBG = null;
         greenTimerRing = null;
         greenTimerFG = null;
        laserBulletBeam = null;
        magicianCustomerSkeletRes = null;
        redTick = null;
        cafeFoodSpecial = null;
         tutorialHand  = cookingCombo = watchResource = null;
         FireVFXResource = AdditiveVFXResource = VFXResource = null;
         levelCearVFXREsource = null;
         vfxTrailResources = specialVFXResource = null;
         coverResource = null;
         powerUps = null;
        config = null;
        bulletsScale = flyingBot1Scale = flyingBot2Scale = helicopterScale = bigGuyScale = fatGuyScale = smallGuyScale = humanTurretScale = planeBombThrowScale = planeSmasherScale = policeJeepScale = 0;
         truckScale = 0; bugBossScale=0;
       jumBossScale = 0;  jumBossWaveScale = 0;
        motherSpawnerBossScale = smallBugBotScale = roboWithShieldScale = tank1Scale = tank2Scale = tank3Scale = tank4Scale = tank5Scale = 0;
        jellyFishScale = submarine1Scale = submarine2Scale = submarine3Scale = 0;
         parachuteScale = 0;
         powerUpScale = 0;
         waveCompleteScale = 0;
         playerScale = 0;
       ninjaRoboScale = 0;
        aerialAI = 0; motherTankScale = 0;  smasherScale = 0; dancingBotScale = crawlerScale = 0;
        switchScale = 0; giantRoboBossScale = 0; wallTurretScale = 0; waterMineScale = sensorBombScale = motherBotScale = 0; runningBombScale = 0; antBossScale = 0;
       airStrikePlaneScale = explosiveObjectScale = armyTruckScale = playrDroneScale = 0;
       directionScale = 0;
        laserNodeScale = 0;
        platformScale = collapsingPlatformScale = raftPlatformScale = 0;
       machineGunScale = 0;
        crawlerBotScale = 0;
        directionPointerScale = 0;
        wallCrawlerBossScale = 0;
        formationAttackScale = 0;
        ariesBossScale = 0;
        scorpioBossScale = 0;
        sagittariusBossScale = 0;
        geminiBossScale = 0;
        zodiacBossScale = 0;
        wallMachineBossScale = 0;
        wallmachineBossSpawnerScale = 0;
        wallmachineBossWeakSpotScale = 0;
        komodoBossScale = 0;
       dropPodScale = 0;
       orderBubble = null;
        chefSkeletonResources = null;
        directionResources = null;
        lockBitmap = null;
        facebookButton = null;
       facebookButtonPressed = null;
       continueButton = null;
       continueButtonPressed = null;
        smallPanel = null;
        playerSkeletonMax = playerSkeletonMaxAssisstant = null;
        playerSkeletonMaxGUI = null;
        chefSkeletonMaxGUI = null;
        bubble = null;
        backgroundGameOverScreen = null;
        gameOverScreenBackPanel = null;
        gameOver = null;
        missionSpotIndicator = null;
       transparentScreen = null;
        hudFont = null;
        usdCurrencyBitmap = null;
        rcCurrencyBitmap = null;
       pcCurrencyBitmap = null;
       timeBitmap = null;
       skipButton = null;
       skipButtonPressed = null;
       backButton = null;
       resetButton = null;
        currentControllerBitmap = null;
        pauseSkeleton = null;
        tutorialSceneScale = tutorialPanelScale = 0;
        missionSpotScale = 1f;
      FireVFXResource = AdditiveVFXResource = VFXResource = null;
        dustBinSkeletonResoruce = null;
        powerUps = null;
        playerSkeletonMaxAssisstant = null;
        explosiveObject = null;
        quickShopRes = quickShopItemRes = null;
       // A non-null config lets the config.get(key, default) calls in the loaders run before
       // loadScales replaces the dictionary with the CSV contents.
       config = new DictionaryKeyValue<String, String>();
     bulletsScale = flyingBot1Scale = flyingBot2Scale = helicopterScale = bigGuyScale = fatGuyScale = smallGuyScale = humanTurretScale = planeBombThrowScale = planeSmasherScale = policeJeepScale = 0;
     bugBossScale = jumBossScale = jumBossWaveScale = motherSpawnerBossScale = smallBugBotScale = roboWithShieldScale = tank1Scale = tank2Scale = tank3Scale = tank4Scale = tank5Scale = 0;
     jellyFishScale = submarine1Scale = submarine2Scale = submarine3Scale = 0;
     parachuteScale = 0;
     powerUpScale = 0;
     playerScale = 0;
    ninjaRoboScale = 0;
   aerialAI = 0;
   motherTankScale = 0;
   smasherScale = 0;
   dancingBotScale = crawlerScale = 0;
  switchScale = 0;
    giantRoboBossScale = 0;
     wallTurretScale = 0;
    waterMineScale = sensorBombScale = motherBotScale = 0;
    runningBombScale = 0;
    antBossScale = 0;
    airStrikePlaneScale = explosiveObjectScale = armyTruckScale = playrDroneScale = 0;
    directionScale = 0;
    laserNodeScale = 0;
     platformScale = collapsingPlatformScale = raftPlatformScale = 0;
     machineGunScale = 0;
     crawlerBotScale = 0;
    directionPointerScale = 0;
    wallCrawlerBossScale = 0;
    formationAttackScale = 0;
    ariesBossScale = 0;
    scorpioBossScale = 0;
    sagittariusBossScale = 0;
    geminiBossScale = 0;
    zodiacBossScale = 0;
    wallMachineBossScale = 0;
    wallmachineBossSpawnerScale = 0;
    wallmachineBossWeakSpotScale = 0;
    komodoBossScale = 0;
    dropPodScale = 0;
    orderBubble = null;
    chefSkeletonResources = null;
    directionResources = null;
    lockBitmap = null;
    facebookButton = null;
    facebookButtonPressed = null;
    continueButton = null;
    continueButtonPressed = null;
    smallPanel = null;
    bubble = null;
    backgroundGameOverScreen = null;
    gameOverScreenBackPanel = null;
    gameOver = null;
    missionSpotIndicator = null;
    transparentScreen = null;
    hudFont = null;
    usdCurrencyBitmap = null;
    rcCurrencyBitmap = null;
    pcCurrencyBitmap = null;
    timeBitmap = null;
    skipButton = null;
    skipButtonPressed = null;
    backButton = null;
    resetButton = null;
    currentControllerBitmap = null;
    pauseSkeleton = null;
    tutorialSceneScale = tutorialPanelScale = 0;
    missionSpotScale = 1f;
    FireVFXResource = null;
    AdditiveVFXResource = null;
    VFXResource = null;
    powerUps = null;
    explosiveObject = null;
    config = new DictionaryKeyValue<String, String>();
    bulletsScale = flyingBot1Scale = flyingBot2Scale = helicopterScale = bigGuyScale = fatGuyScale = smallGuyScale =  humanTurretScale = planeBombThrowScale = planeSmasherScale = policeJeepScale = 0;
    bugBossScale = jumBossScale = jumBossWaveScale = motherSpawnerBossScale = smallBugBotScale = roboWithShieldScale = tank1Scale = tank2Scale = tank3Scale = tank4Scale = tank5Scale = 0;
    jellyFishScale = submarine1Scale = submarine2Scale = submarine3Scale = 0;
    parachuteScale = powerUpScale = playerScale = 0;
    ninjaRoboScale = 0;
    aerialAI = 0;
    motherTankScale = 0;
    smasherScale = 0;
    dancingBotScale = crawlerScale = 0;
    switchScale = 0;
    giantRoboBossScale = 0;
    wallTurretScale = 0;
    waterMineScale = sensorBombScale = motherBotScale = 0;
    runningBombScale = 0;
    antBossScale = 0;
    airStrikePlaneScale = explosiveObjectScale = armyTruckScale = playrDroneScale = 0;
    directionScale = 0;
    laserNodeScale = 0;
    platformScale = collapsingPlatformScale = raftPlatformScale = 0;
    machineGunScale = 0;
    crawlerBotScale = 0;
    directionPointerScale = 0;
    wallCrawlerBossScale = 0;
    formationAttackScale = 0;
    ariesBossScale = 0;
    scorpioBossScale = 0;
    sagittariusBossScale = 0;
    geminiBossScale = 0;
    zodiacBossScale = 0;
    wallMachineBossScale = 0;
    wallmachineBossSpawnerScale = 0;
    wallmachineBossWeakSpotScale = 0;
    komodoBossScale = 0;
    dropPodScale = 0;
    orderBubble = null;
    chefSkeletonResources = null;
    directionResources = null;
    lockBitmap = null;
    facebookButton = null;
    facebookButtonPressed = null;
    continueButton = null;
    continueButtonPressed = null;
    smallPanel = null;
    bubble = null;
    backgroundGameOverScreen = null;
    gameOverScreenBackPanel = null;
    gameOver = null;
    missionSpotIndicator = null;
    transparentScreen = null;
    hudFont = null;
    usdCurrencyBitmap = null;
    rcCurrencyBitmap = null;
    pcCurrencyBitmap = null;
    timeBitmap = null;
    skipButton = null;
    skipButtonPressed = null;
    backButton = null;
    BloodSplatter.unloadImages();
    resetButton = null;
    currentControllerBitmap = null;
    pauseSkeleton = null;
    tutorialSceneScale = tutorialPanelScale = 0;
    missionSpotScale = 1f;
    FireVFXResource = null;
    AdditiveVFXResource = null;
    VFXResource = null;
    powerUps = null;
    explosiveObject = null;
    config = new DictionaryKeyValue<String, String>();
    bulletsScale = flyingBot1Scale = flyingBot2Scale = helicopterScale = bigGuyScale = fatGuyScale = smallGuyScale =  humanTurretScale = planeBombThrowScale = planeSmasherScale = policeJeepScale = 0;
    bugBossScale = waveCompleteScale = jumBossScale = jumBossWaveScale = motherSpawnerBossScale = smallBugBotScale = roboWithShieldScale = tank1Scale = tank2Scale = tank3Scale = tank4Scale = tank5Scale = 0;
    jellyFishScale = submarine1Scale = submarine2Scale = submarine3Scale = 0;
    parachuteScale = powerUpScale = playerScale = 0;
    ninjaRoboScale = 0;
    aerialAI = 0;
    motherTankScale = 0;
    smasherScale = 0;
    dancingBotScale = crawlerScale = 0;
    switchScale = 0;
    giantRoboBossScale = 0;
    wallTurretScale = 0;
    waterMineScale = sensorBombScale = motherBotScale = 0;
    runningBombScale = 0;
    antBossScale = 0;
    airStrikePlaneScale = explosiveObjectScale = armyTruckScale = playrDroneScale = 0;
    directionScale = 0;
    laserNodeScale = 0;
    platformScale = collapsingPlatformScale = raftPlatformScale = 0;
    machineGunScale = 0;
    crawlerBotScale = 0;
    directionPointerScale = 0;
    wallCrawlerBossScale = 0;
    formationAttackScale = 0;
    ariesBossScale = 0;
    scorpioBossScale = 0;
    sagittariusBossScale = 0;
    geminiBossScale = 0;
    zodiacBossScale = 0;
    wallMachineBossScale = 0;
    wallmachineBossSpawnerScale = 0;
    wallmachineBossWeakSpotScale = 0;
    komodoBossScale = 0;
    dropPodScale = 0;
    cafeTable = null;
    cafeChairs = null;
    orderBubble = null;
    chefSkeletonResources = null;
    directionResources = null;
    lockBitmap = null;
    facebookButton = null;
    facebookButtonPressed = null;
    continueButton = null;
    continueButtonPressed = null;
    smallPanel = null;
    bubble = null;
    backgroundGameOverScreen = null;
    gameOverScreenBackPanel = null;
    gameOver = null;
    missionSpotIndicator = null;
    transparentScreen = null;
    hudFont = null;
    usdCurrencyBitmap = null;
    rcCurrencyBitmap = null;
    pcCurrencyBitmap = null;
    timeBitmap = null;
    skipButton = null;
    skipButtonPressed = null;
    tutorialSceneScale = tutorialPanelScale = 0;
    backButton = null;
    resetButton = null;
    currentControllerBitmap = null;
    pauseSkeleton = null;
}

    /**
     * Builds the laser tables once. The null check on laserAnimations guards both laserAnimations
     * and laserAnticipations, so a second call does nothing until _deallocateStatic clears them.
     * Animated lasers come from sprite-frame sets under Images/lasers/animated, each wrapped in a
     * one-state FrameAnimation; anticipations are single bitmaps under
     * Images/lasers/anticipations.
     */
    public static void loadLaserAssets() {
        if (laserAnimations == null) {
            laserAnimations = new DictionaryKeyValue<>();
            // Per-laser frame speeds come from a CSV keyed by the same last path segment that
            // becomes the table key. Lasers missing from it fall back to 150.
            DictionaryKeyValue<String, String> speeds = LoadResources.loadCSVFile("Configs/GameObjects/Bullets/laserAnimSpeeds.csv");
            ArrayList<String> imagesList = new ArrayList<>();

            // Passing include as true lists paths without their extension, which is the form
            // passed to SpriteFrame.extractSpriteFrames below.
            recursivelyIterateFiles("Images/lasers/animated", imagesList, true);

            for (int i = 0; i < imagesList.size(); ++i) {
                // The FrameAnimation is created before the try. If extraction throws IOException,
                // that laser is skipped and never stored, and the loop moves on to the next path.
                FrameAnimation laser = new FrameAnimation(null);
                try {
                    // Each listed path is one frame set; extractSpriteFrames turns it into the
                    // frames for a single laser.
                    SpriteFrame[] frames = SpriteFrame.extractSpriteFrames(imagesList.elementAt(i));
                    for (int j = 0; j < frames.length; j++) {
                        // Repeat wrapping is set on every frame's bitmap before the frames are
                        // handed to the animation, so texture coordinates past the edge repeat the
                        // image.
                        frames[j].bitmap.setWrap(Bitmap.WRAP_REPEAT, 0);
                    }
                    // The key is the segment after the last slash. Any folder prefix, including
                    // the assets_bundles_extracted/ prefix on local copies, does not change it;
                    // e.g. a/b/beam becomes beam. Files with the same name in different folders
                    // produce the same key.
                    String[] fileFolderStructure = imagesList.elementAt(i).split("/");
                    int speed = 150;
                    if (speeds.get(fileFolderStructure[fileFolderStructure.length - 1]) != null) {
                        // Integer.parseInt throws NumberFormatException on a value that is not an
                        // integer. Only IOException is caught, so such a value stops the whole
                        // method.
                        speed = Integer.parseInt(speeds.get(fileFolderStructure[fileFolderStructure.length - 1]));
                    }
                    laser.addState(frames, speed);
                    laserAnimations.put(fileFolderStructure[fileFolderStructure.length - 1], laser);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            laserAnticipations = new DictionaryKeyValue<>();
            ArrayList<String> imagesList2 = new ArrayList<>();

            // Passing include as false keeps the extension, because the Bitmap constructor below
            // is given the full file path.
            recursivelyIterateFiles("Images/lasers/anticipations", imagesList2, false);
            for (int i = 0; i < imagesList2.size(); ++i) {
                String[] fileFolderStructure = imagesList2.elementAt(i).split("/");
                // One Bitmap per file. It is stored under its file name with the extension kept,
                // e.g. a/b/glow.png is stored as glow.png.
                Bitmap laser = new Bitmap(imagesList2.elementAt(i));
                laserAnticipations.put(fileFolderStructure[fileFolderStructure.length - 1], laser);
            }
        }
    }

    /**
     * Lists image files under startingPath into imagesList. It reads a local extracted-bundle copy
     * of the folder when one exists and the packaged internal folder otherwise. It always returns
     * false; results come only through imagesList, which is appended to and never cleared.
     */
    public static boolean recursivelyIterateFiles(String startingPath, ArrayList<String> imagesList, boolean include) {
        // Gdx.files.local resolves against the app's local storage. Paths listed from there carry
        // the assets_bundles_extracted/ prefix, which callers must allow for when they use the
        // full path.
        if (Gdx.files.local("assets_bundles_extracted/" + startingPath).exists()) {
            getHandles(Gdx.files.local("assets_bundles_extracted/" + startingPath), imagesList, include);
        } else {
            getHandles(Gdx.files.internal(startingPath), imagesList, include);
        }
        return false;
    }

    /**
     * Depth-first walk. Subfolders are entered as they appear in the listing, so each folder's
     * files appear inline, in listing order, at the point where the folder was met.
     */
    public static void getHandles(FileHandle parentFolder, ArrayList<String> imagesList, boolean include) {
        FileHandle[] arr = parentFolder.list();
        for (FileHandle temp : arr) {
            if (temp.isDirectory()) {
                getHandles(temp, imagesList, include);
            } else if (temp.extension().contains("png")) {
                // include chooses pathWithoutExtension over path: x/y/beam.png is added as
                // x/y/beam when include is true and as x/y/beam.png when it is false.
                if (include) {
                    imagesList.addElement(temp.pathWithoutExtension());
                } else {
                    imagesList.addElement(temp.path());
                }
            }
        }
    }

    /**
     * Takes the currency and time icons from GUIData's store images. unloadWeaponSelect only drops
     * these references, while _deallocateStatic disposes them.
     */
    public static void loadWeaponSelect() {
        usdCurrencyBitmap = GUIData.getStoreItemImage("USD");
        rcCurrencyBitmap = GUIData.getStoreItemImage("RC");
        pcCurrencyBitmap = GUIData.getStoreItemImage("PC");
        timeBitmap = GUIData.getStoreItemImage("time");
    }

    public static void unloadWeaponSelect() {
        usdCurrencyBitmap = rcCurrencyBitmap = pcCurrencyBitmap = timeBitmap = null;
    }

    /**
     * GUI variant of the shared loaders. VFX and additive VFX are requested with isGui true, which
     * gives them scale 0.15 if they are built here first. Because those fields are filled only
     * while null, a later loadGeneralBitmaps keeps the GUI-scaled resources unless unloadVFX or
     * _deallocateStatic runs in between.
     */
    public static void loadGeneralBitmapsForGUI() {
        loadTrail();
        loadNoAdBitmap();
        loadBullets(true);
        loadVFX(true);
        loadAdditiveVFX(true);
        loadDirection();
        // The drone bullet bitmap alone is loaded with packing mode NONE; the previous mode is
        // restored right after.
        Bitmap.setCurrentPackingMode(Bitmap.Packing.NONE);
        bulletImg = new Bitmap("Images/GameObjects/Player/Drones/bullet.png");
        Bitmap.revertToPreviousPackingMode();
    }

    /**
     * Gameplay loader. VFX, level-clear VFX, trail stars, fire, special and additive VFX are built
     * only while their fields are null. Bubble, pin, food-count circle, container upgrade,
     * tutorial hand and combo text are created on every call. Several steps read config, so it
     * must be non-null first.
     */
    public static void loadGeneralBitmaps() {
        loadVFX(false);
        loadVFXLevleClear(false);
        loadVFXTrailResources();
        loadFireVFX();
        // The special VFX scale comes from config with 0.5 as its fallback; it is built once and
        // kept until teardown.
        if (specialVFXResource == null)
            specialVFXResource = new SkeletonResources("Images/GameObjects/SpecialVFX", Float.parseFloat(config.get("SpecialVFX", "0.5")));
        loadAdditiveVFX(false);
        loadHealthBar();
        bubble = new Bitmap("Images/bubbles.png");
        // From here to the revert, every bitmap and skeleton built is made under packing mode
        // NONE, including those built inside loadConfetti, loadPowerUps and loadcookingAssistant.
        // The bubble above is not.
        Bitmap.setCurrentPackingMode(Bitmap.Packing.NONE);
        playerDestinationPin = new Bitmap("Images/GameObjects/Player/pin.png");
        foodCountCircle = new Bitmap("Images/GUI/GamePlayView/HUD/foodCount.png");
        loadContainerUpgrade();
        tutorialHand = new SkeletonResources("Images/GameObjects/TutorialHand/", 1f);
        loadConfetti();
        loadPowerUps();
        loadcookingAssistant();
        cookingCombo = new SkeletonResources("Images/GameObjects/comboText/", Float.parseFloat(config.get("comboTextScale", "0.8")));
        Bitmap.revertToPreviousPackingMode();
    }

    /**
     * Loads the green and red timer sets plus the customer fill and background. There is no null
     * guard, so each call creates new Bitmaps; _deallocateStatic releases all eight.
     */
    public static void loadTimerImages() {
        greenTimerBG = new Bitmap("Images/GameObjects/timer/bgGreen.png");
        greenTimerRing = new Bitmap("Images/GameObjects/timer/ringGreen.png");
        greenTimerFG = new Bitmap("Images/GameObjects/timer/fgGreen.png");
        redTimerBG = new Bitmap("Images/GameObjects/timer/bgRed.png");
        redTimerRing = new Bitmap("Images/GameObjects/timer/ringRed.png");
        redTimerFG = new Bitmap("Images/GameObjects/timer/fgRed.png");
        customerTimeFill = new Bitmap("Images/GameObjects/timer/customer/fill.png");
        customerTimeBG = new Bitmap("Images/GameObjects/timer/customer/bg.png");
    }

    /**
     * Returns a cached skeleton resource for a folder and creates it at scale 2 on first request.
     * The name is normalised first so that different spellings of one folder share a single entry:
     * it is trimmed, one leading slash is removed, forward slashes become backslashes and a
     * trailing slash is appended.
     */
    public static SkeletonResources getSkeletonResFromTable(String filename) {
        filename = filename.trim();

        // Only one leading slash is stripped; //a keeps its second slash, which the replace below
        // then turns into a backslash.
        if (filename.startsWith("/"))
            filename = filename.substring(1);

        // No forward slash remains after this replace, so the check below always appends one; e.g.
        // " /a/b " becomes a\b/.
        filename = filename.replace('/', '\\');

        if (!filename.endsWith("/"))
            filename += "/";

        // The table is created on first use; _deallocateStatic disposes its entries and sets it
        // back to null.
        if (skeletonResTable == null)
            skeletonResTable = new DictionaryKeyValue<>();

        SkeletonResources resource = skeletonResTable.get(filename);
        if (resource == null) {
            // The normalised name is both the folder handed to SkeletonResources and the cache
            // key, so later lookups of any equivalent spelling find this object.
            resource = new SkeletonResources(filename, 2.0f);
            skeletonResTable.put(filename, resource);
        }
        return resource;
    }

    /**
     * Loads the laserMagician frames once. If extraction throws IOException, the field stays null
     * and the next call tries again.
     */
    public static void loadLaserResources() {
        if (laserMagician == null) {
            try {
                laserMagician = SpriteFrame.extractReverseSpriteFrames("Images\\Sprites\\laser_magician\\laser_magician");
                for (int i = 0; i < laserMagician.length; i++) {
                    laserMagician[i].bitmap.setWrap(Bitmap.WRAP_REPEAT, 0);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * All three bursting arrays depend on the burstingConfetti1 check. If the first extraction
     * succeeds and a later one throws, 2 or 3 are left null, and later calls skip the block
     * because 1 is already set.
     */
    private static void loadConfetti() {
        if (burstingConfetti1 == null) {
            try {
                burstingConfetti1 = SpriteFrame.extractSpriteFrames("Images/GUI/LevelClearScreen/burstConfetti/01");
                burstingConfetti2 = SpriteFrame.extractSpriteFrames("Images/GUI/LevelClearScreen/burstConfetti/02");
                burstingConfetti3 = SpriteFrame.extractSpriteFrames("Images/GUI/LevelClearScreen/burstConfetti/03");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Three cafe skeletons, each guarded by its own field. Scales come from config keys named
     * after their folders, with a default of 1 given as the string 1 + "".
     */
    public static void loadCafeTable() {
        if (tableFormation == null)
            tableFormation = new SkeletonResources("Images/GameObjects/tableFormation_skeleton/", Float.parseFloat(config.get("tableFormation_skeleton", 1 + "")));
        if (cafeTable == null)
            cafeTable = new SkeletonResources("Images/GameObjects/table_skeleton/", Float.parseFloat(config.get("table_skeleton", 1 + "")));
        if (cafeChairs == null)
            cafeChairs = new SkeletonResources("Images/GameObjects/chair_skeleton/", Float.parseFloat(config.get("chair_skeleton", 1 + "")));
    }

    /**
     * Loads the Confetti package on every call, then each of the sixteen arrays only while that
     * array is null. An IOException stops at the array that failed and leaves the rest null. A
     * later call resumes there, since every array has its own guard.
     */
    public static void loadFallingConfetti() {
        Bitmap.loadPackage("Images/Confetti/package");
        try {
            if (confettiCircleOrange == null)
                confettiCircleOrange = SpriteFrame.extractSpriteFrames("Images/Confetti/circle/orange/orange");
            if (confettiCircleRed == null)
                confettiCircleRed = SpriteFrame.extractSpriteFrames("Images/Confetti/circle/red/red");
            if (confettiCircleYellow == null)
                confettiCircleYellow = SpriteFrame.extractSpriteFrames("Images/Confetti/circle/yellow/yellow");
            if (confettiSquareBlue == null)
                confettiSquareBlue = SpriteFrame.extractSpriteFrames("Images/Confetti/square/blue/blue");
            if (confettiSquareGreen == null)
                confettiSquareGreen = SpriteFrame.extractSpriteFrames("Images/Confetti/square/green/green");
            if (confettiSquarePink == null)
                confettiSquarePink = SpriteFrame.extractSpriteFrames("Images/Confetti/square/pink/pink");
            if (confettiSquareOrange == null)
                confettiSquareOrange = SpriteFrame.extractSpriteFrames("Images/Confetti/square/orange/orange");
            if (confettiSquareRed == null)
                confettiSquareRed = SpriteFrame.extractSpriteFrames("Images/Confetti/square/red/red");
            if (confettiGroup1 == null)
                confettiGroup1 = SpriteFrame.extractSpriteFrames("Images/Confetti/group/group");
            if (confettiSparkle == null)
                confettiSparkle = SpriteFrame.extractSpriteFrames("Images/Confetti/sparkle/sparkle");
            if (confettiRibbons1 == null)
                confettiRibbons1 = SpriteFrame.extractSpriteFrames("Images/Confetti/ribbons/1");
            if (confettiRibbons2 == null)
                confettiRibbons2 = SpriteFrame.extractSpriteFrames("Images/Confetti/ribbons/2");
            if (confettiRibbons3 == null)
                confettiRibbons3 = SpriteFrame.extractSpriteFrames("Images/Confetti/ribbons/3");
            if (confettiRibbons4 == null)
                confettiRibbons4 = SpriteFrame.extractSpriteFrames("Images/Confetti/ribbons/4");
            if (confettiRibbons5 == null)
                confettiRibbons5 = SpriteFrame.extractSpriteFrames("Images/Confetti/ribbons/5");
            if (confettiRibbons6 == null)
                confettiRibbons6 = SpriteFrame.extractSpriteFrames("Images/Confetti/ribbons/6");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Catches any Exception, not only IOException, so a failed load leaves watchResource null and
     * the next call retries it. The scale is watchScale, which is 0 until loadScales finds that
     * key.
     */
    public static void loadWatch() {
        if (watchResource == null) {
            try {
                watchResource = new SkeletonResources("Images/GameObjects/Watch/", watchScale);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The packing mode is set before the try and restored after the catch, so an IOException from
     * GameFont still leaves the mode restored. The font is created once.
     */
    public static void loadHUDFont() {
        Bitmap.setCurrentPackingMode(Bitmap.Packing.NONE);
        try {
            if (hudFont == null) {
                hudFont = new GameFont("fonts/white/White");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap.revertToPreviousPackingMode();
    }

    public static void loadNoAdBitmap() {
        if (noAdBItmap == null)
            noAdBItmap = new Bitmap("Images/GUI/NoAds.png");
    }

    /**
     * Only hpSmallBar is checked. The fill and outline are loaded and nulled together with it, so
     * its state stands for all three.
     */
    public static void loadHealthBar() {
        if (hpSmallBar == null) {
            hpSmallBar = new Bitmap("Images/GUI/HealthBar/SmallNormal/smallBar.png");
            hpSmallFill = new Bitmap("Images/GUI/HealthBar/SmallNormal/smallFill.png");
            hpSmallFrame = new Bitmap("Images/GUI/HealthBar/SmallNormal/smallBar_outline.png");
        }
    }

    /**
     * The three level-clear skeletons are created on every call at fixed scales. The rate-us star,
     * base and submit bitmaps are created only while null, and submitPressed follows the check on
     * submit.
     */
    public static void loadLevelClearAssests() {
        levelClearSkel = new SkeletonResources("Images/GUI/LevelClearScreen/", 0.65f);
        levelClearSkel_metaLoop = new SkeletonResources("Images/GUI/LevelClearScreen/metaloop/", 0.65f);
        victoryStarSkeleton = new SkeletonResources("Images/GUI/LevelClearScreen/victoryStar/", 0.3f);
        if (emptyStar == null)
            emptyStar = new Bitmap("Images/GUI/LevelClearScreen/rateUs/reviewEmpty.png");
        if (filledStar == null)
            filledStar = new Bitmap("Images/GUI/LevelClearScreen/rateUs/reviewFull.png");
        if (dialogueBase == null)
            dialogueBase = new Bitmap("Images/GUI/LevelClearScreen/rateUs/base.png");
        if (submit == null) {
            submit = new Bitmap("Images/GUI/LevelClearScreen/rateUs/submit.png");
            submitPressed = new Bitmap("Images/GUI/LevelClearScreen/rateUs/submitPressed.png");
        }
    }

    public static void loadPauseScreenSkeleton() {
        if (pauseSkeleton == null)
            pauseSkeleton = new SkeletonResources("Images/GUI/GamePlayView/HUD/PauseScreen/skeleton", 0.75f);
    }

    /**
     * Replaces config with the CSV at configPath and copies known keys into scale fields. A field
     * changes only when its key is present, so an absent key keeps the earlier value: the
     * initialiser (vfxScale 0.5, vfxScaleGUI 0.15), 0 after _initStatic, or whatever a previous
     * loadScales set. A malformed value makes Float.parseFloat throw NumberFormatException, and
     * the keys after it are not read.
     */
    public static void loadScales(String configPath) {
        config = LoadResources.loadCSVFile(configPath);
        if (config.containsKey("hudScale"))
            hudScale = Float.parseFloat(config.get("hudScale"));
        if (config.containsKey("tutorialSceneScale"))
            tutorialSceneScale = Float.parseFloat(config.get("tutorialSceneScale"));
        if (config.containsKey("tutorialPanelScale"))
            tutorialPanelScale = Float.parseFloat(config.get("tutorialPanelScale"));
        if (config.containsKey("watchScale"))
            watchScale = Float.parseFloat(config.get("watchScale"));
        if (config.containsKey("bigGuyScale"))
            bigGuyScale = Float.parseFloat(config.get("bigGuyScale"));
        if (config.containsKey("fatGuyScale"))
            fatGuyScale = Float.parseFloat(config.get("fatGuyScale"));
        if (config.containsKey("smallGuyScale"))
            smallGuyScale = Float.parseFloat(config.get("smallGuyScale"));
        if (config.containsKey("humanTurretScale"))
            humanTurretScale = Float.parseFloat(config.get("humanTurretScale"));
        // Some CSV keys differ from their fields: bombThrowerPlane, smasherPlane,
        // robotWithShieldScale, mothertankBossScale, motherbotScale and playerDrone fill
        // planeBombThrowScale, planeSmasherScale, roboWithShieldScale, motherTankScale,
        // motherBotScale and playrDroneScale.
        if (config.containsKey("bombThrowerPlane"))
            planeBombThrowScale = Float.parseFloat(config.get("bombThrowerPlane"));
        if (config.containsKey("smasherPlane"))
            planeSmasherScale = Float.parseFloat(config.get("smasherPlane"));
        if (config.containsKey("flyingBot1Scale"))
            flyingBot1Scale = Float.parseFloat(config.get("flyingBot1Scale"));
        if (config.containsKey("flyingBot2Scale"))
            flyingBot2Scale = Float.parseFloat(config.get("flyingBot2Scale"));
        if (config.containsKey("wallTurretScale"))
            wallTurretScale = Float.parseFloat(config.get("wallTurretScale"));
        if (config.containsKey("tank1Scale"))
            tank1Scale = Float.parseFloat(config.get("tank1Scale"));
        if (config.containsKey("tank2Scale"))
            tank2Scale = Float.parseFloat(config.get("tank2Scale"));
        if (config.containsKey("tank3Scale"))
            tank3Scale = Float.parseFloat(config.get("tank3Scale"));
        if (config.containsKey("tank4Scale"))
            tank4Scale = Float.parseFloat(config.get("tank4Scale"));
        if (config.containsKey("tank5Scale"))
            tank5Scale = Float.parseFloat(config.get("tank5Scale"));
        if (config.containsKey("bulletsScale"))
            bulletsScale = Float.parseFloat(config.get("bulletsScale"));
        if (config.containsKey("powerUpGUIScale"))
            powerUpGUIScale = Float.parseFloat(config.get("powerUpGUIScale"));
        if (config.containsKey("shotGunBulletScale"))
            shotGunBulletScale = Float.parseFloat(config.get("shotGunBulletScale"));
        // The CSV key is bulletsGUIScale, and its value goes into bulletsScaleGUI.
        if (config.containsKey("bulletsGUIScale"))
            bulletsScaleGUI = Float.parseFloat(config.get("bulletsGUIScale"));
        if (config.containsKey("vfxScaleGUI"))
            vfxScaleGUI = Float.parseFloat(config.get("vfxScaleGUI"));
        if (config.containsKey("formationBlastScale"))
            formationBlastScale = Float.parseFloat(config.get("formationBlastScale"));
        if (config.containsKey("policeJeepScale"))
            policeJeepScale = Float.parseFloat(config.get("policeJeepScale"));
        if (config.containsKey("truckScale"))
            truckScale = Float.parseFloat(config.get("truckScale"));
        if (config.containsKey("waveCompleteScale"))
            waveCompleteScale = Float.parseFloat(config.get("waveCompleteScale"));
        if (config.containsKey("armyTruckScale"))
            armyTruckScale = Float.parseFloat(config.get("armyTruckScale"));
        if (config.containsKey("helicopterScale"))
            helicopterScale = Float.parseFloat(config.get("helicopterScale"));
        if (config.containsKey("smallBugBotScale"))
            smallBugBotScale = Float.parseFloat(config.get("smallBugBotScale"));
        if (config.containsKey("robotWithShieldScale"))
            roboWithShieldScale = Float.parseFloat(config.get("robotWithShieldScale"));
        if (config.containsKey("jellyFishScale"))
            jellyFishScale = Float.parseFloat(config.get("jellyFishScale"));
        if (config.containsKey("submarine1Scale"))
            submarine1Scale = Float.parseFloat(config.get("submarine1Scale"));
        if (config.containsKey("submarine2Scale"))
            submarine2Scale = Float.parseFloat(config.get("submarine2Scale"));
        if (config.containsKey("submarine3Scale"))
            submarine3Scale = Float.parseFloat(config.get("submarine3Scale"));
        if (config.containsKey("vfxScale"))
            vfxScale = Float.parseFloat(config.get("vfxScale"));
        if (config.containsKey("waterMineScale"))
            waterMineScale = Float.parseFloat(config.get("waterMineScale"));
        if (config.containsKey("sensorBombScale"))
            sensorBombScale = Float.parseFloat(config.get("sensorBombScale"));
        if (config.containsKey("bugBossScale"))
            bugBossScale = Float.parseFloat(config.get("bugBossScale"));
        if (config.containsKey("jumBossScale"))
            jumBossScale = Float.parseFloat(config.get("jumBossScale"));
        if (config.containsKey("jumBossWaveScale"))
            jumBossWaveScale = Float.parseFloat(config.get("jumBossWaveScale"));
        if (config.containsKey("ninjaRoboScale"))
            ninjaRoboScale = Float.parseFloat(config.get("ninjaRoboScale"));
        if (config.containsKey("motherSpawnerBossScale"))
            motherSpawnerBossScale = Float.parseFloat(config.get("motherSpawnerBossScale"));
        if (config.containsKey("parachuteScale"))
            parachuteScale = Float.parseFloat(config.get("parachuteScale"));
        if (config.containsKey("playerScale"))
            playerScale = Float.parseFloat(config.get("playerScale"));
        if (config.containsKey("powerUpScale"))
            powerUpScale = Float.parseFloat(config.get("powerUpScale"));
        if (config.containsKey("mothertankBossScale"))
            motherTankScale = Float.parseFloat(config.get("mothertankBossScale"));
        if (config.containsKey("aerialAI"))
            aerialAI = Float.parseFloat(config.get("aerialAI"));
        if (config.containsKey("motherbotScale"))
            motherBotScale = Float.parseFloat(config.get("motherbotScale"));
        if (config.containsKey("runningBombScale"))
            runningBombScale = Float.parseFloat(config.get("runningBombScale"));
        if (config.containsKey("runningBombScale"))
            runningBombScale = Float.parseFloat(config.get("runningBombScale"));
        if (config.containsKey("antBossScale"))
            antBossScale = Float.parseFloat(config.get("antBossScale"));
        if (config.containsKey("smasherScale"))
            smasherScale = Float.parseFloat(config.get("smasherScale"));
        if (config.containsKey("airStrikePlaneScale"))
            airStrikePlaneScale = Float.parseFloat(config.get("airStrikePlaneScale"));
        if (config.containsKey("explosiveObjectScale"))
            explosiveObjectScale = Float.parseFloat(config.get("explosiveObjectScale"));
        if (config.containsKey("formationAttackScale"))
            formationAttackScale = Float.parseFloat(config.get("formationAttackScale"));
        if (config.containsKey("playerDrone"))
            playrDroneScale = Float.parseFloat(config.get("playerDrone"));
        if (config.containsKey("dancingBotScale"))
            dancingBotScale = Float.parseFloat(config.get("dancingBotScale"));
        if (config.containsKey("switchScale"))
            switchScale = Float.parseFloat(config.get("switchScale"));
        if (config.containsKey("crawlerScale"))
            crawlerScale = Float.parseFloat(config.get("crawlerScale"));
        if (config.containsKey("directionScale"))
            directionScale = Float.parseFloat(config.get("directionScale"));
        if (config.containsKey("wallCrawlerBossScale"))
            wallCrawlerBossScale = Float.parseFloat(config.get("wallCrawlerBossScale"));
        if (config.containsKey("ariesBossScale"))
            ariesBossScale = Float.parseFloat(config.get("ariesBossScale"));
        if (config.containsKey("scorpioBossScale"))
            scorpioBossScale = Float.parseFloat(config.get("scorpioBossScale"));
        if (config.containsKey("sagittariusBossScale"))
            sagittariusBossScale = Float.parseFloat(config.get("sagittariusBossScale"));
        if (config.containsKey("geminiBossScale"))
            geminiBossScale = Float.parseFloat(config.get("geminiBossScale"));
        if (config.containsKey("zodiacBossScale"))
            zodiacBossScale = Float.parseFloat(config.get("zodiacBossScale"));
        if (config.containsKey("wallMachineBossScale"))
            wallMachineBossScale = Float.parseFloat(config.get("wallMachineBossScale"));
        // The key is spelt wallMachineBoss… with a capital M, while the two fields it fills use a
        // lower-case m.
        if (config.containsKey("wallMachineBossSpawnerScale"))
            wallmachineBossSpawnerScale = Float.parseFloat(config.get("wallMachineBossSpawnerScale"));
        if (config.containsKey("wallMachineBossWeakSpotScale"))
            wallmachineBossWeakSpotScale = Float.parseFloat(config.get("wallMachineBossWeakSpotScale"));
        if (config.containsKey("komodoBossScale"))
            komodoBossScale = Float.parseFloat(config.get("komodoBossScale"));
        if (config.containsKey("komodoBossScale"))
            komodoBossScale = Float.parseFloat(config.get("komodoBossScale"));
        if (config.containsKey("giantRoboBossScale"))
            giantRoboBossScale = Float.parseFloat(config.get("giantRoboBossScale"));
        if (config.containsKey("laserNodeScale"))
            laserNodeScale = Float.parseFloat(config.get("laserNodeScale"));
        if (config.containsKey("platformScale"))
            platformScale = Float.parseFloat(config.get("platformScale"));
        if (config.containsKey("collapsingPlatformScale"))
            collapsingPlatformScale = Float.parseFloat(config.get("collapsingPlatformScale"));
        if (config.containsKey("raftPlatformScale"))
            raftPlatformScale = Float.parseFloat(config.get("raftPlatformScale"));
        if (config.containsKey("machineGunScale"))
            machineGunScale = Float.parseFloat(config.get("machineGunScale"));
        if (config.containsKey("crawlerBotScale"))
            crawlerBotScale = Float.parseFloat(config.get("crawlerBotScale"));
        if (config.containsKey("directionPointerScale"))
            directionPointerScale = Float.parseFloat(config.get("directionPointerScale"));
        if (config.containsKey("dropPodScale"))
            dropPodScale = Float.parseFloat(config.get("dropPodScale"));
        if (config.containsKey("bombSiteScale"))
            bombSiteScale = Float.parseFloat(config.get("bombSiteScale"));
    }

    public static void loadOrderBubble() {
        if (orderBubble == null)
            orderBubble = new SkeletonResources("Images/GameObjects/OrderBubble/", Float.parseFloat(config.get("OrderBubble","1")));
    }

    /**
     * No null guard. Each call, including the one inside loadGeneralBitmaps, builds a new resource
     * at scale 1.
     */
    public static void loadContainerUpgrade() {
        containerUpgradeSpine = new SkeletonResources("Images/GameObjects/ContainerUpgradePanel/", 1f);
    }

    /**
     * Lists the customer skeleton folders the current level needs, without duplicates and in
     * first-seen order. The magician folder is added when either magician probability is above
     * zero. E.g. customerFolders {a, b, a}, with both probabilities zero, gives
     * Images/GameObjects/Customers/a_skeleton and then b_skeleton. It builds no resources.
     */
    public static ArrayList<String> retrieveCustomerFolders() {
        Level level = LevelInfo.getCurrentLevel();

        ArrayList<String> result = new ArrayList<>();
        String customerSetFolders[] = level.customerFolders;
        for (int i = 0; i < customerSetFolders.length; i++) {
            String folder = "Images/GameObjects/Customers/" + customerSetFolders[i] + "_skeleton";
            if (!result.contains(folder))
                result.addElement(folder);
        }

        // The same either-probability test decides whether loadCustomerSkeletonRes builds the
        // magician resource, so the folder list and the loaded resources agree.
        if (level.getMagicianCustomerProbability_Base() > 0 || level.getMagicianCustomerProbability_Increment() > 0) {
            String folder = "Images/GameObjects/Customers/magician_skeleton";
            if (!result.contains(folder)) result.addElement(folder);
        }

        return result;
    }

    /**
     * Builds the current level's customer resources once, guarded by the number pool, and,
     * separately, the magician resource when the level can spawn one. Each folder entry maps to a
     * path-keyed resource. Repeated folders reuse the first resource, so the array handed to
     * NumberPool can hold the same object more than once.
     */
    public static void loadCustomerSkeletonRes()
    {
        Level level = LevelInfo.getCurrentLevel();

        if (customerSkeletonResourcesNumberPool == null) {
            customerSkeletonResourceTable = new DictionaryKeyValue<>();
            String customerSetFolders[] = level.customerFolders;
            SkeletonResources customerSkeletonResources[] = new SkeletonResources[customerSetFolders.length];
            for (int i = 0; i < customerSetFolders.length; i++) {
                String name = customerSetFolders[i];
                // The config key uses only the part after the first slash. indexOf gives -1 when
                // there is no slash, so substring(0) keeps the whole name. E.g. set1/waiter reads
                // waiter_skeleton from config and loads
                // Images/GameObjects/Customers/set1/waiter_skeleton.
                name = name.substring(name.indexOf('/') + 1);
                String pathname = "Images/GameObjects/Customers/" + customerSetFolders[i] + "_skeleton";
                customerSkeletonResources[i] = customerSkeletonResourceTable.get(pathname);
                // The default string 0.21f parses because Float.parseFloat accepts a trailing f
                // suffix; the same holds for 0.2f below.
                if (customerSkeletonResources[i] == null)
                    customerSkeletonResources[i] = new SkeletonResources(pathname, Float.parseFloat(config.get(name + "_skeleton", "0.21f")));
                // Putting the resource back under the same path is what lets a later repeat of the
                // folder find it in the table.
                customerSkeletonResourceTable.put(pathname, customerSkeletonResources[i]);
            }

            boolean isLevelForceNonDuplicateCustomers = level.isForceNonDuplicateCustomers();
            // The level's force-non-duplicate setting is passed to NumberPool negated, alongside
            // the per-folder array built above.
            customerSkeletonResourcesNumberPool = new NumberPool<>(customerSkeletonResources, !isLevelForceNonDuplicateCustomers);

        }

        //magician customer
        if (magicianCustomerSkeletRes == null && (level.getMagicianCustomerProbability_Base() > 0 || level.getMagicianCustomerProbability_Increment() > 0))
            magicianCustomerSkeletRes = new SkeletonResources("Images/GameObjects/Customers/magician_skeleton", Float.parseFloat(config.get("magician_skeleton", "0.2f")));

    }

    /**
     * Looks up a resource built by loadCustomerSkeletonRes, which must have run first for the
     * table to exist. The set name is lower-cased before the path is built, so it matches only
     * entries whose folder part was stored in lower case; a name that is not in the table finds no
     * entry.
     */
    public static SkeletonResources getCustomerSkeletonRes(String customerSet) {
        customerSet = customerSet.toLowerCase();
        customerSet.substring(customerSet.indexOf('/') + 1);
        String pathname = "Images/GameObjects/Customers/" + customerSet + "_skeleton";
        return customerSkeletonResourceTable.get(pathname);
    }

    /**
     * Returns the names of the immediate subfolders of the internal Customers folder. Plain files
     * are skipped and subfolders are not searched further.
     */
    private static String[] getAllCustomerSetFolders() {
        FileHandle handle = Gdx.files.internal("Images/GameObjects/Customers");
        ArrayList<String> result = new ArrayList<>();
        FileHandle[] arr = handle.list();
        for (int i = 0; i < arr.length; i++) {
            if (arr[i].isDirectory())
                result.addElement(arr[i].name());
        }
        return (String[]) result.toStringArray();
    }

    /**
     * For each set name, lists that set's immediate subfolders in set/sub form, e.g. set1 with
     * subfolder waiter gives set1/waiter. This is the form that loadCustomerSkeletonRes splits at
     * its first slash.
     */
    private static String[] getCustomerSkeletonPath(String customerSetFolders[]) {
        ArrayList<String> result = new ArrayList<>();

        for (int i = 0; i < customerSetFolders.length; i++) {
            FileHandle handle = Gdx.files.internal("Images/GameObjects/Customers/" + customerSetFolders[i]);
            FileHandle[] arr = handle.list();
            for (int j = 0; j < arr.length; j++) {
                FileHandle temp = arr[j];
                if (temp.isDirectory())
                    result.addElement(customerSetFolders[i] + "/" + temp.name());
            }
        }

        return (String[]) result.toStringArray();
    }

    public static void loadCafeFoodSpecial(){
        if (cafeFoodSpecial == null)
            cafeFoodSpecial = new SkeletonResources("Images/GameObjects/Food/specialFood_skeleton/", Float.parseFloat(config.get("specialFood", 1 + "")));
    }

    /**
     * Each array is extracted only while its field is null. If the first extraction throws,
     * trailSprites is left as it was.
     */
    private static void loadTrail() {
        try {
            if (explosionArmSprites == null)
                explosionArmSprites = SpriteFrame.extractSpriteFrames("Images/GameObjects/Trail/arms");
            if (trailSprites == null)
                trailSprites = SpriteFrame.extractSpriteFrames("Images/GameObjects/Trail/trail");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Built once at a fixed 0.2 scale, whatever isGUI is.
     */
    public static void loadVFXLevleClear(boolean isGUI) {
        if (levelCearVFXREsource == null)
            levelCearVFXREsource = new SkeletonResources("Images/GameObjects/levelClearVFX/", 0.2f);
        Bitmap.setCurrentPackingMode(Bitmap.Packing.NONE);
        Bitmap.revertToPreviousPackingMode();
    }

    /**
     * Uses the onlyStars subfolder of the level-clear VFX at the same 0.2 scale. It is a separate
     * resource from levelCearVFXREsource and is disposed separately.
     */
    public static void loadVFXTrailResources() {
        if (vfxTrailResources == null)
            vfxTrailResources = new SkeletonResources("Images/GameObjects/levelClearVFX/onlyStars/", 0.2f);
    }

    /**
     * Delegates with isMetaLoop false, so any resource it builds comes from
     * Images/GameObjects/VFX/.
     */
    public static void loadVFX(boolean isGui) {
        loadVFX(isGui, false);
    }

    /**
     * The resource is created only while VFXResource is null, so the scale and folder come from
     * the first call after a reset. loadVFX(true) followed by loadVFX(false) keeps the 0.15-scale
     * GameObjects resource. loadVFX(false, true) after a gameplay load leaves the GameObjects
     * folder in place rather than switching to MetaLoop.
     */
    public static void loadVFX(boolean isGui, boolean isMetaLoop) {
        // GUI and meta loop effects use a fixed small scale
        float scale = BitmapCacher.vfxScale;
        if (isGui)
            scale = 0.15f;
        if (isMetaLoop)
            scale = 0.15f;
        if (VFXResource == null) {
            if (isMetaLoop)
                VFXResource = new SkeletonResources("Images/MetaLoop/VFX/", scale);
            else
                VFXResource = new SkeletonResources("Images/GameObjects/VFX/", scale);
        }
        Bitmap.setCurrentPackingMode(Bitmap.Packing.NONE);
        Bitmap.revertToPreviousPackingMode();
    }

    public static void loadSmokeVFX(boolean isGUI)   {
        Bitmap.setCurrentPackingMode(Bitmap.Packing.NONE);
        Bitmap.revertToPreviousPackingMode();
    }

    /**
     * Reads directionScale when the resource is first built, so loadScales should run before it;
     * after _initStatic the value is 0.
     */
    public static void loadDirection(){
        if (directionResources == null)
            directionResources = new SkeletonResources("Images/GameObjects/Direction/", BitmapCacher.directionScale);
    }

    /**
     * Disposes the resource and drops the reference. The next loadVFX call builds a new resource.
     */
    public static void unloadVFX() {
        if (VFXResource != null) VFXResource.dispose();
        VFXResource = null;
    }

    public static void loadAdditiveVFX(boolean isGui)  {
        loadAdditiveVFX(isGui, false);
    }

    /**
     * Unlike loadVFX, isMetaLoop here picks only the folder and does not shrink the scale:
     * loadAdditiveVFX(false, true) builds from Images/MetaLoop/AdditiveVFX/ at vfxScale.
     */
    public static void loadAdditiveVFX(boolean isGui, boolean isMetaLoop) {
        float scale = BitmapCacher.vfxScale;
        if (isGui)
            scale = 0.15f;
        if (AdditiveVFXResource == null) {
            if (isMetaLoop)
                AdditiveVFXResource = new SkeletonResources("Images/MetaLoop/AdditiveVFX/", scale);
            else
                AdditiveVFXResource = new SkeletonResources("Images/GameObjects/AdditiveVFX/", scale);
        }
    }

    /**
     * The scale is missionSpotScale, which only the initialiser and _initStatic set, both to 1.
     * redTick has its own null guard and is loaded alongside.
     */
    public static void loadMissionSpotIndicator() {
        if (missionSpotIndicator == null)
            missionSpotIndicator = new SkeletonResources("Images/GUI/viewLevelSelect/", missionSpotScale);
        if (redTick == null)
            redTick = new Bitmap("Images/GUI/viewLevelSelect/redTick");
    }

    /**
     * Built once at the vfxScale current at that call, so loadScales should have set vfxScale
     * before the first gameplay load.
     */
    public static void loadFireVFX() {
        if (FireVFXResource == null)
            FireVFXResource = new SkeletonResources("Images/GameObjects/FireVFX/", BitmapCacher.vfxScale);
        Bitmap.setCurrentPackingMode(Bitmap.Packing.NONE);
        Bitmap.revertToPreviousPackingMode();
    }

    /**
     * Separate from _deallocateStatic. It passes the whole class to Deallocator.disposeFields with
     * a null instance and true, and does not call _deallocateStatic.
     */
    public static void deallocate() {
        Deallocator.disposeFields(BitmapCacher.class, null, true);
    }

    /**
     * The scale is powerUpScale as set by loadScales. When loadGeneralBitmaps builds this resource
     * first, that value must already be loaded.
     */
    public static void loadPowerUps() {
        if(powerUps==null)
            powerUps = new SkeletonResources("Images/GUI/GamePlayView/HUD/PowerUp/", powerUpScale);
    }

    public static void loadCoverSkelRes() {
        if (coverResource == null)
            coverResource = new SkeletonResources("Images/GameObjects/cover_skeleton/", Float.parseFloat(config.get("cover_skeleton", "0.5f")));
    }

    /**
     * Reads the same Assistant config key as the assistant skeleton in loadPlayerLandSkeleton, but
     * with a default of 0.5 instead of 1, and stores the result in a different field.
     */
    public static void loadcookingAssistant() {
        if (cookingAssistant == null)
            cookingAssistant = new SkeletonResources("Images/GameObjects/Assistant", Float.parseFloat(config.get("Assistant", "0.5f")));
    }

    public static void loadDustBin() {
        if (dustBinSkeletonResoruce == null) {
            dustBinSkeletonResoruce = new SkeletonResources("Images/GameObjects/dustbin_skeleton/", Float.parseFloat(config.get("dustbin_skeleton", "1.5")));

        }
    }

    /**
     * Each resource is built only while its field is null, and _deallocateStatic does not dispose
     * them.
     */
    public static void loadLevelSelectView() {
        if (levelSelectViewResource == null)
            levelSelectViewResource = new SkeletonResources("Images/GUI/viewLevelSelect", 1f);
        if (levelButtonAnimationResource == null)
            levelButtonAnimationResource = new SkeletonResources("Images/GUI/viewLevelSelect/pallette", 1f);
    }

    public static void loadGUIFonts() {
        guiFonts = Game.font2;
    }

    /**
     * Uses backgroundCircle as the sign that the whole set was loaded. The first eleven bitmaps
     * are disposed without checks of their own, and the three after rideInBitmap are checked. All
     * fourteen references are nulled whether or not anything was disposed.
     */
    public static void unloadVirtualJoyStickAssests() {
        if (backgroundCircle != null) {
            backgroundCircle.dispose();
            innerCircleBitmap.dispose();
            jumpBitmap.dispose();
            jumpPressedBitmap.dispose();
            shootBitmap.dispose();
            shootPressedBitmap.dispose();
            missileBitmap.dispose();
            missilePressedBitmap.dispose();
            switchBitmap.dispose();
            switchPressedBitmap.dispose();
            rideInBitmap.dispose();
            if (rideInPressedBitmap != null)
                rideInPressedBitmap.dispose();
            if (rideOutBitmap != null)
                rideOutBitmap.dispose();
            if (rideOutPressedBitmap != null) rideOutPressedBitmap.dispose();
        }
        backgroundCircle = innerCircleBitmap = jumpBitmap = jumpPressedBitmap = shootBitmap = shootPressedBitmap = null;
        missileBitmap = missilePressedBitmap = switchBitmap = switchPressedBitmap = rideInBitmap = rideInPressedBitmap = null;
        rideOutBitmap = rideOutPressedBitmap = null;
    }

    /**
     * Builds the player skeleton from the current skin's atlas and binary .skel, scaled by
     * playerScale, then builds the assistant skeleton. When checkBundle reports true for the
     * skin's skeleton file, the method returns before loading anything more, the assistant
     * included. playerSkeletonMax then stays null, so a later call tries again.
     */
    public static void loadPlayerLandSkeleton() {
        if (playerSkeletonMax == null) {
            Debug.print("Loading loadPlayerSkeleton");
            float scale = BitmapCacher.playerScale;
            // The skin folder is chosen by PlayerProfile's current skin at the moment of loading.
            // Changing skins later does not reload while playerSkeletonMax is set.
            String skinFolder = "Images/GameObjects/Player/Skin/" + PlayerProfile.getCurrentSkin() + "/";
            if (AssetsBundleManager.checkBundle(skinFolder + "/skeleton.skel"))
                return;
            TextureAtlas atlas = Bitmap.loadTextuerAtlas("Images/GameObjects/Player/Skin/" + PlayerProfile.getCurrentSkin() + "/skeleton.atlas");
            SkeletonBinary binary = new SkeletonBinary(atlas);
            // The scale is given to the SkeletonBinary before reading, so Spine applies it to the
            // skeleton data as it is parsed. playerScale is 0 after _initStatic until loadScales
            // sets it.
            binary.setScale(scale);
            SkeletonData data = binary.readSkeletonData(AssetsBundleManager.checkAndReturnFileHandle(skinFolder + "/skeleton.skel"));
            // Uses the atlas-and-data constructor of SkeletonResources rather than a folder path,
            // because the atlas and data were read by hand above.
            playerSkeletonMax = new SkeletonResources(atlas, data);
        }
        // The assistant's scale comes from config key Assistant, with a default of 1.
        if (playerSkeletonMaxAssisstant == null)
            playerSkeletonMaxAssisstant = new SkeletonResources("Images/GameObjects/Assistant/", Float.parseFloat(config.get("Assistant", "1")));
    }

    public static void loadPlayerGUI() {
        if (playerSkeletonMaxGUI == null)
            playerSkeletonMaxGUI = new SkeletonResources("Images/GUI/LevelClearScreen/PlayerGUI/", 1f);
        if (chefSkeletonMaxGUI == null)
            chefSkeletonMaxGUI = new SkeletonResources("Images/GUI/LevelClearScreen/chefGUI/", 1.3f);
    }

    /**
     * All fourteen joystick bitmaps are created together when backgroundCircle is null. That is
     * what lets unloadVirtualJoyStickAssests treat that one field as the state of the whole set.
     */
    public static void loadVirtualJoyStickAssests() {
        if (backgroundCircle == null) {
            String path = "Images/GUI/GamePlayView/HUD/controller/joystick/";
            backgroundCircle = new Bitmap(path + "backgroundCircle.png");
            innerCircleBitmap = new Bitmap(path + "innerCircle.png");
            jumpBitmap = new Bitmap(path + "jump.png");
            jumpPressedBitmap = new Bitmap(path + "jumpPressed.png");
            shootBitmap = new Bitmap(path + "shoot.png");
            shootPressedBitmap = new Bitmap(path + "shootPressed.png");
            missileBitmap = new Bitmap(path + "Missile.png");
            missilePressedBitmap = new Bitmap(path + "MissilePressed.png");
            switchBitmap = new Bitmap(path + "action.png");
            switchPressedBitmap = new Bitmap(path + "actionPressed.png");
            rideInBitmap = new Bitmap(path + "in.png");
            rideInPressedBitmap = new Bitmap(path + "inPressed.png");
            rideOutBitmap = new Bitmap(path + "out.png");
            rideOutPressedBitmap = new Bitmap(path + "outPressed.png");
        }
    }

    /**
     * Loads the same joystick image files as loadVirtualJoyStickAssests plus the two d-pad images,
     * but as separate Bitmap objects, so either set can be unloaded without touching the other.
     */
    public static void loadDpadControlerAssest() {
        if (d_pad_backgroundCircle == null) {
            String path = "Images/GUI/GamePlayView/HUD/controller/joystick/";
            d_pad_backgroundCircle = new Bitmap(path + "backgroundCircle.png");
            d_pad_dpadBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/controller/" + "dpad/dpad1.png");
            d_pad_dpadBitmapPressed = new Bitmap("Images/GUI/GamePlayView/HUD/controller/" + "dpad/p-dpad.png");
            d_pad_jumpBitmap = new Bitmap(path + "jump.png");
            d_pad_jumpPressedBitmap = new Bitmap(path + "jumpPressed.png");
            d_pad_shootBitmap = new Bitmap(path + "shoot.png");
            d_pad_shootPressedBitmap = new Bitmap(path + "shootPressed.png");
            d_pad_missileBitmap = new Bitmap(path + "Missile.png");
            d_pad_missilePressedBitmap = new Bitmap(path + "MissilePressed.png");
            d_pad_switchBitmap = new Bitmap(path + "action.png");
            d_pad_switchPressedBitmap = new Bitmap(path + "actionPressed.png");
            d_pad_rideInBitmap = new Bitmap(path + "in.png");
            d_pad_rideInPressedBitmap = new Bitmap(path + "inPressed.png");
            d_pad_rideOutBitmap = new Bitmap(path + "out.png");
            d_pad_rideOutPressedBitmap = new Bitmap(path + "outPressed.png");
        }
    }

    /**
     * Once d_pad_backgroundCircle shows the set was loaded, all fifteen d-pad bitmaps are disposed
     * with no per-field checks; every reference is then nulled.
     */
    public static void unloadDpadBitmaps() {
        if (d_pad_backgroundCircle != null) {
            d_pad_backgroundCircle.dispose();
            d_pad_jumpBitmap.dispose();
            d_pad_jumpPressedBitmap.dispose();
            d_pad_shootBitmap.dispose();
            d_pad_shootPressedBitmap.dispose();
            d_pad_missileBitmap.dispose();
            d_pad_missilePressedBitmap.dispose();
            d_pad_switchBitmap.dispose();
            d_pad_switchPressedBitmap.dispose();
            d_pad_rideInBitmap.dispose();
            d_pad_rideInPressedBitmap.dispose();
            d_pad_dpadBitmapPressed.dispose();
            d_pad_dpadBitmap.dispose();
            d_pad_rideOutBitmap.dispose();
            d_pad_rideOutPressedBitmap.dispose();
        }
        d_pad_backgroundCircle = d_pad_jumpBitmap = d_pad_jumpPressedBitmap = d_pad_shootBitmap = d_pad_shootPressedBitmap = null;
        d_pad_missileBitmap = d_pad_missilePressedBitmap = d_pad_switchBitmap = d_pad_switchPressedBitmap = d_pad_rideInBitmap = d_pad_rideInPressedBitmap = null;
        d_pad_dpadBitmapPressed = d_pad_dpadBitmap = null;
        d_pad_rideOutBitmap = d_pad_rideOutPressedBitmap = null;
    }

    /**
     * Fixed scale 2.0, independent of config, built once while the field is null.
     */
    public static void loadShakeHurtSkeleton() {
        if (shakeHurtSkeletonResource == null)
            shakeHurtSkeletonResource = new SkeletonResources("Images/GameObjects/ShakeSkeleton/", 2.0f);
    }

    public static void loadQuickShop()   {
        if (quickShopRes == null)
            quickShopRes = new SkeletonResources("Images/GUI/GamePlayView/HUD/shopButton", 1f);
        if (quickShopItemRes == null)
            quickShopItemRes = new SkeletonResources("Images/GUI/shopItems", 1f);
    }

    /**
     * Returns at once while blockDeallocation is true. Otherwise it sets the flag and clears it
     * again, so the flag is false when the method returns.
     */
    public void _deallocateClass() {
        if (blockDeallocation)
            return;
        blockDeallocation = true;
        blockDeallocation = false;
    }

    public static void loadAirStrikePlane()   {

    }

    public static void loadBullets(boolean isGUI)  {

    }

    public static void loadSwitch()   {

    }
}
