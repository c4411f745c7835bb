/*
 * Drives the panel shown after a level is cleared, from entry until the player moves on. On entry
 * it banks the level's coins, stores the star count and best rank, marks the level completed,
 * unlocks the next one, sends analytics and starts the panel's Spine enter animation. From then
 * on, Spine completion callbacks act as a state machine: enter leads to idle, a continue click
 * leads to exit and then navigation, and a watch-ad click requests a rewarded ad that triples the
 * level's coins. While the rate-the-app dialog is shown it takes all pointer input. The
 * constructor must run initScreen before enter, and enter must run before any update or paint,
 * because enter loads the panel skeleton and its bones.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.AssetsBundleManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BurstingConfettiGenerator;
import com.taltavik.newgameproject.ComboManager;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.metaLoop.MetaLoopJsonInfo;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewLeaderBoard;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.newgameproject.views.ViewMetaLoop;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.PostNotificationRuntimePermissionManager;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

/**
 * The screen is itself an AdEventListener whose reward credits combo earnings; the triple-coin ad
 * uses a separate anonymous listener built in loadLevelClearSpine.
 */
public class ScreenLevelClear extends Screen implements AdEventListener, GUIObjectEventListener {
    public static final int LEADERBOARD_BUTTON = 127;
    /**
     * enter sets currentPhase to this value, and updateScreen calls updateMissionClearAnimPhase
     * only while the two match.
     */
    private static final int MissonClearAnimPhase = 5;
    public static final float PERCENT_THRESHOLD_1_STAR = 0.3f;
    public static final float PERCENT_THRESHOLD_2_STARS = 0.6f;
    /**
     * Applied to the root bone of both the player and chef skeletons on every update, so changing
     * it at runtime takes effect on the next frame.
     */
    public static float PLAYER_SCALE = 0.5f;
    /**
     * Compared against the 1-based level number (id + 1), so with 7 the level whose id is 6 is the
     * first to offer the triple-coin ad.
     */
    public static int SHOW_AD_BTN_LEVEL_THRESHOLD = 7; //this help to show ad on level clear screen
    /**
     * Reset to false on every enter and set to true only through onDissMissFeedBack; it is one of
     * the conditions for updateMissionClearAnimPhase to advance the level.
     */
    public static boolean appRated = false;
    /**
     * Static, so every instance of this screen shares it.
     */
    public static int currentPhase;
    /**
     * Hash codes of Spine animation names; animationStateComplete and isVictoryAnim compare the
     * finished animation's id against them.
     */
    public static int VICTORY_1_STAR = PlatformService.getHashCode("1Star");
    public static int VICTORY_2_STAR = PlatformService.getHashCode("2Star");
    public static int VICTORY_3_STAR = PlatformService.getHashCode("3Star");
    public static int VICTORY_IDLE = PlatformService.getHashCode("victoryStarIdle");
    public static int DEFEAT_IDLE = PlatformService.getHashCode("defeatStarIdle");
    /**
     * Reset to 255 by _initStatic and lowered to 190 in enter; updateMissionClearAnimPhase needs
     * blurBackgroundTransparency to equal it exactly.
     */
    public static int ALPHA_VALUE_MAX = 255;
    public GUIObjectAnimated removeAdsButton;
    public boolean showRateMyAppDialog;
    /**
     * Panel animation ids; the _watchAd variants belong to the layout that still offers the
     * triple-coin ad.
     */
    public int LEVEL_CLEAR_WATCH_ADS_CLICK = PlatformService.getHashCode("watchAdsClick_watchAd");
    public int LEVEL_CLEAR_CONTINUE_CLICK = PlatformService.getHashCode("nextClick");
    public int LEVEL_CLEAR_CONTINUE_CLICK_AD = PlatformService.getHashCode("nextClick_watchAd");
    public int LEVEL_CLEAR_EXIT = PlatformService.getHashCode("levelClearExit");
    public int LEVEL_CLEAR_ENTER = PlatformService.getHashCode("levelClearEnter");
    public int LEVEL_CLEAR_IDLE = PlatformService.getHashCode("levelClearIdle");
    public int LEVEL_CLEAR_EXIT_AD = PlatformService.getHashCode("levelClearExit_watchAd");
    public int LEVEL_CLEAR_ENTER_AD = PlatformService.getHashCode("levelClearEnter_watchAd");
    public int LEVEL_CLEAR_IDLE_AD = PlatformService.getHashCode("levelClearIdle_watchAd");
    /**
     * After enter runs, bestRank holds the higher of the stored best rank and levelRank, and that
     * value is saved back for the level.
     */
    int bestRank;
    int levelRank;
    /**
     * Set for the whole of _deallocateClass, so a nested call made while the release is under way
     * returns at once.
     */
    boolean blockDeallocation = false;
    /**
     * Set to 0 in enter and compared with ALPHA_VALUE_MAX in updateMissionClearAnimPhase.
     */
    private int blurBackgroundTransparency;
    private SkeletonResources resources;
    private Timer stayAfterFadeOut;
    private GameFont gameFont;

    /**
     * Centre of the rating dialog; showRateMe centres the dialog bitmap on it.
     */
    private Point dialogueBasePoint;
    /**
     * Top-left corners of the five rating stars, 72 px apart on one row; they are used both for
     * drawing and for hit tests.
     */
    private Point startPoint1;
    private Point startPoint2;
    private Point startPoint3;
    private Point startPoint4;
    private Point startPoint5;
    /**
     * Two-second timer that is created inactive in initScreen and released in _deallocateClass.
     */
    private Timer actionOnRating;
    private Point submitButtonPoint;
    /**
     * 0 means no star has been chosen yet; onRating sets it to 1 to 5, and pointerReleased
     * branches on it.
     */
    private int rating;
    /**
     * Filled by calculateNoOfStars in enter; it selects both the victory-star animation and the
     * player and chef mood animations.
     */
    private int noOfStars;
    private GUIObject submit;
    private SkeletonResources buttonResource;
    //Level Clear Screen Items
    private SpineSkeleton spineSkeleton;
    /**
     * The chef skeleton is created only from level Game.LVL_CLR_PLAYER onwards, so it is null on
     * earlier levels and every use checks it first.
     */
    private SpineSkeleton victoryStarSpineSkeleton, playerSpineSkeleton, chefSpineSkeleton;
    private CollisionSpine collision;
    /**
     * Looked up by name on the panel skeleton; text is drawn at their world positions, and
     * victoryBone carries the victory-star skeleton.
     */
    private Bone victoryBone, hudStarBone, levelClearNameBone, coinCountBone, watchAdsBone, tripleCoinsTextBone;
    /**
     * showWatchADOption is set once the level threshold is reached; watchAdDone is set when the
     * triple-coin reward arrives. Together they select the ad or plain variant of each panel
     * animation.
     */
    private boolean showWatchADOption;
    private boolean watchAdDone;
    /**
     * Makes sure setNextLevel runs at most once per visit, whichever of onNextPress or
     * updateMissionClearAnimPhase reaches it first.
     */
    boolean hasSetNextLevel;
    /**
     * Captured in enter before a meta-loop star is added and refreshed on the track-11 event. For
     * example, with 4 stars the panel first shows 4, then 5 after the event.
     */
    private int noOfMetaLoopStarsToShow;
    int skipUpdate;
    float onePart;
    /**
     * Listener for the triple-coin rewarded ad; it is created in loadLevelClearSpine and passed to
     * Game.showAd.
     */
    private AdEventListener adEventListener;

    /**
     * Assets load before initScreen because initScreen builds skeletons from BitmapCacher.
     * createSubmitButton must come after initScreen because it reads submitButtonPoint, which
     * initScreen sets.
     */
    public ScreenLevelClear(int screenId, GameView view) {
        super(screenId, view, "ScreenLevelClear");
        BitmapCacher.loadLevelClearAssests();
        initScreen();

        SoundManager.loadLevelClearSound();

        submit = createSubmitButton();
    }

    /**
     * Restores the alpha limit that enter lowers to 190.
     */
    public static void _initStatic() {
        ALPHA_VALUE_MAX = 255;
    }

    public static void showAdLeveLClear() {
        Game.showAdOnLevelClear = true;
    }

    /**
     * Marks the app as rated, which lets updateMissionClearAnimPhase move on to the next level.
     */
    public static void onDissMissFeedBack() {
        appRated = true;
    }

    private GUIObject createSubmitButton() {
        // A toggle object with an unpressed and a pressed bitmap, anchored at submitButtonPoint.
        return GUIObject.getToggleBitmapGUIObject(1, (int) submitButtonPoint.x, (int) submitButtonPoint.y, new Bitmap[]{BitmapCacher.submit, BitmapCacher.submitPressed});
    }

    @Override
    public void _deallocateClass() {
        if (blockDeallocation) {
            return;
        }
        blockDeallocation = true;
        if (resources != null) {
            resources.dispose();
        }
        resources = null;

        if (stayAfterFadeOut != null) {
            stayAfterFadeOut._deallocateClass();
        }
        stayAfterFadeOut = null;

        if (dialogueBasePoint != null) {
            dialogueBasePoint._deallocateClass();
        }
        dialogueBasePoint = null;

        if (startPoint1 != null) {
            startPoint1._deallocateClass();
        }
        startPoint1 = null;

        if (startPoint2 != null) {
            startPoint2._deallocateClass();
        }
        startPoint2 = null;

        if (startPoint3 != null) {
            startPoint3._deallocateClass();
        }
        startPoint3 = null;

        if (startPoint4 != null) {
            startPoint4._deallocateClass();
        }
        startPoint4 = null;

        if (startPoint5 != null) {
            startPoint5._deallocateClass();
        }
        startPoint5 = null;

        if (actionOnRating != null) {
            actionOnRating._deallocateClass();
        }
        actionOnRating = null;

        if (submitButtonPoint != null) {
            submitButtonPoint._deallocateClass();
        }
        submitButtonPoint = null;

        super._deallocateClass();
        blockDeallocation = false;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
        // The count is read again here because enter added a star after first capturing it, so the
        // new total appears when track 11 raises its event.
        if (trackIndex == 11) {
            noOfMetaLoopStarsToShow = PlayerProfile.getNoOfMetaLoopStars();
        }
    }

    @Override
    public void animationStateComplete(int trackIndex) {

        // The player and chef mood animations are started as one-shot animations in setPlayerAnim;
        // when one finishes, the matching skeleton switches to a looping front-stand pose.
        if (trackIndex == Player.STATE_NORMAL_CHEF || trackIndex == Player.STATE_VICTORY_CHEF || trackIndex == Player.STATE_SAD_CHEF) {
            chefSpineSkeleton.setAnimation(Constants.Player.FRONT_STAND_NO_HAND_CHEF, true);
        } else if (trackIndex == Player.STATE_NORMAL_CHEF || trackIndex == Player.STATE_VICTORY_CHEF) {
            chefSpineSkeleton.setAnimation(Constants.Player.FRONT_STAND_NO_HAND_CHEF, true);
        }

        if (trackIndex == Player.STATE_NORMAL || trackIndex == Player.STATE_VICTORY || trackIndex == Player.STATE_SAD) {
            playerSpineSkeleton.setAnimation(Constants.Player.FRONT_STAND_NO_HAND, true);
        } else if (trackIndex == Player.STATE_NORMAL || trackIndex == Player.STATE_VICTORY) {
            playerSpineSkeleton.setAnimation(Constants.Player.FRONT_STAND_NO_HAND, true);
        }

        // Once the one-shot 1-, 2- or 3-star animation finishes, the victory skeleton loops its
        // idle.
        if (isVictoryAnim(trackIndex)) {
            victoryStarSpineSkeleton.setAnimation(VICTORY_IDLE, true);
        }

        // A finished continue-click animation chains into the exit animation. The ad variant is
        // picked while the ad is still on offer so that the exit matches the layout on screen.
        if (trackIndex == LEVEL_CLEAR_CONTINUE_CLICK || trackIndex == LEVEL_CLEAR_CONTINUE_CLICK_AD) {
            if (showWatchADOption && !watchAdDone) {
                spineSkeleton.setAnimation(LEVEL_CLEAR_EXIT_AD, false);
            } else {
                spineSkeleton.setAnimation(LEVEL_CLEAR_EXIT, false);
            }
        }

        // A finished exit animation triggers navigation. A finished watch-ad click puts the panel
        // into ad idle and requests the rewarded ad, whose reward comes back through
        // adEventListener. A finished enter animation starts the star animation and then loops the
        // matching idle.
        if (trackIndex == LEVEL_CLEAR_EXIT || trackIndex == LEVEL_CLEAR_EXIT_AD) {
            onNextPress();
        } else if (trackIndex == LEVEL_CLEAR_WATCH_ADS_CLICK) {
            //addingTripleCoins
            spineSkeleton.setAnimation(LEVEL_CLEAR_IDLE_AD, true);
            Game.showAd("TripleEarnedReward", adEventListener, "LvlClrScrn-TripleEarnedReward");
        } else if (trackIndex == LEVEL_CLEAR_ENTER) {
            setVictoryStarAnimation();
            spineSkeleton.setAnimation(LEVEL_CLEAR_IDLE, true);
        } else if (trackIndex == LEVEL_CLEAR_ENTER_AD) {
            setVictoryStarAnimation();
            spineSkeleton.setAnimation(LEVEL_CLEAR_IDLE_AD, true);
        }
    }

    /**
     * There are three routes. Challenge mode changes view. A regular level below the last id that
     * is not a bonus replay advances via setNextLevel. Anything else goes to the meta loop or
     * another view. For example, with a TOTAL_LEVEL_COUNT of N, ids 0 to N-2 advance and id N-1
     * takes the last branch.
     */
    private void onNextPress() {
        if (ScreenLoading.isChallengeMode()) {
            Game.changeView(531);
        } else if (LevelInfo.getCurrentLevel().getID() < ViewLevelSelect.TOTAL_LEVEL_COUNT - 1 && !LevelInfo.getCurrentLevel().isBonusReplayMission) {
            showRateMyAppDialog = false;
            hasSetNextLevel = true;
            setNextLevel();
            // Set after setNextLevel has already changed view, and only on this route.
            GameManager.showAd = true;
        } else {
            if (MetaLoopJsonInfo.showMetaLoop) {
                ViewMetaLoop.resetViewStaticVariables();
                ViewMetaLoop.showStarAdditionAnim = true;
                Game.changeView(532);
            } else {
                Game.changeView(505);
            }
        }
        // Runs on every route, after the view change has been requested.
        CustomBulletManager.getInstance().dispose();
    }

    /**
     * Star counts other than 1, 2 or 3 leave the victory skeleton on whatever animation it already
     * has.
     */
    private void setVictoryStarAnimation() {
        switch (noOfStars) {
            case 1:
                victoryStarSpineSkeleton.setAnimation(VICTORY_1_STAR, false);
                break;

            case 2:
                victoryStarSpineSkeleton.setAnimation(VICTORY_2_STAR, false);
                break;

            case 3:
                victoryStarSpineSkeleton.setAnimation(VICTORY_3_STAR, false);
                break;
        }
    }

    public boolean isVictoryAnim(int animID) {

        if (animID == VICTORY_1_STAR || animID == VICTORY_2_STAR || animID == VICTORY_3_STAR) {
            return true;
        }

        return false;
    }


    public static int calculateNoOfStars() {
        // Stores the HUD's star count for the current level, then returns what LevelInfo reports
        // for the 1-based level number (id + 1), rather than the raw HUD value.
        LevelInfo.setStarForLevel(HUDManager.getStarsForCurrentLevel());
        return LevelInfo.getLevelStar(LevelInfo.getCurrentLevel().getID() + 1);
    }

    @Override
    public void initScreen() {
        buttonResource = new SkeletonResources("Images/GUI/buttons", 0.9f);

        victoryStarSpineSkeleton = new SpineSkeleton(this, BitmapCacher.victoryStarSkeleton);
        // Centred for now; updateScreen moves it onto victoryBone on every frame.
        victoryStarSpineSkeleton.skeleton.setPosition(GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f);
        victoryStarSpineSkeleton.updateFrame();

        BitmapCacher.loadPlayerGUI();
        playerSpineSkeleton = new SpineSkeleton(this, BitmapCacher.playerSkeletonMaxGUI);
        // Horizontal position is the screen width divided by 2.6, so a 1280-wide screen puts it at
        // about 492.
        playerSpineSkeleton.skeleton.setPosition(GameManager.screenWidth / 2.6f, GameManager.screenHeight);
        playerSpineSkeleton.updateFrame();


        if (LevelInfo.getCurrentLevel().getID() + 1 >= Game.LVL_CLR_PLAYER) {
            chefSpineSkeleton = new SpineSkeleton(this, BitmapCacher.chefSkeletonMaxGUI);
            chefSpineSkeleton.skeleton.setPosition(GameManager.screenWidth / 2.6f, GameManager.screenHeight);
            chefSpineSkeleton.updateFrame();
        }

        hasSetNextLevel = false;
        // The font is taken from Game only on the first initScreen and kept afterwards.
        if (gameFont == null) {
            gameFont = Game.fontLevelClear;
        }
        stayAfterFadeOut = new Timer(2.0f);
        dialogueBasePoint = new Point(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        // rating star positions
        startPoint1 = new Point(472.0f, 411.0f);
        startPoint2 = new Point(544.0f, 411.0f);
        startPoint3 = new Point(616.0f, 411.0f);
        startPoint4 = new Point(688.0f, 411.0f);
        startPoint5 = new Point(760.0f, 411.0f);

        actionOnRating = new Timer(2.0f);
        actionOnRating.deactivate();
        // The submit button is centred horizontally at y 607.
        submitButtonPoint = new Point(GameManager.screenWidth / 2.0f, 607.0f);
        buttonSelector = new ButtonSelector();
    }

    /**
     * Called from every enter, so each visit builds a fresh panel skeleton and collision. It
     * relies on victoryStarSpineSkeleton already existing from initScreen. The meta-loop panel
     * turns off sounds coming from the victory-star skeleton.
     */
    private void loadLevelClearSpine() {

        if (MetaLoopJsonInfo.showMetaLoop) {
            spineSkeleton = new SpineSkeleton(this, BitmapCacher.levelClearSkel_metaLoop);
            victoryStarSpineSkeleton.playSoundsFromSpine = false;
        } else {
            spineSkeleton = new SpineSkeleton(this, BitmapCacher.levelClearSkel);
            victoryStarSpineSkeleton.playSoundsFromSpine = true;
        }

        spineSkeleton.skeleton.setPosition(GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f);
        // Hit tests in pointerPressed query the bounding boxes of this skeleton by name.
        collision = new CollisionSpine(spineSkeleton.skeleton);
        spineSkeleton.updateFrame();
        // Spine's findBone returns null when a name is missing. updateScreen and paintScreenGUI
        // dereference these bones without checks, so both panel skeletons need every one of these
        // names.
        victoryBone = spineSkeleton.skeleton.findBone("victoryBone");
        hudStarBone = spineSkeleton.skeleton.findBone("hudStar");
        levelClearNameBone = spineSkeleton.skeleton.findBone("currentLevel");
        coinCountBone = spineSkeleton.skeleton.findBone("coin");
        watchAdsBone = spineSkeleton.skeleton.findBone("watchAdsBone");
        tripleCoinsTextBone = spineSkeleton.skeleton.findBone("reward");

        // The remove-ads button is built only from the threshold level onwards and while ads are
        // enabled; its hit and draw paths check both conditions again.
        if ((LevelInfo.getCurrentLevel().getID() + 1) >= Game.SHOW_REMOVE_ADS_BUTTON_THRESHOLD && !Game.disableAds) {
            Point removeAdsPoint = new Point(1110.0f, 100.0f);
            removeAdsButton = GUIObjectAnimated.getSimpleAnimatedGUIObjectForPaletteSkeleton(12, new SpineSkeleton(this, buttonResource), removeAdsPoint.x, removeAdsPoint.y,
                    new String[]{"removeAds", "removeAds", "removeAdsPressed", "removeAdsPressed"}, this);
        }


        adEventListener = new AdEventListener() {
            @Override
            public void shownEvent() {

            }

            @Override
            public void noAdDownloadedEvent() {

            }

            @Override
            public void noInternetEvent() {

            }

            @Override
            public void rewardUserEvent() {
                // The 1x coins were already banked in enter, so the reward adds 2x and then sets
                // the level count to 3x. For example, with 40 coins the player is told 120, 80
                // more are added, and 120 is displayed.
                PlatformService.showMessageBox(1, "Congratulations", "You earned " + ScoreManager.getCoinsCollectedInLevel() * 3 + " coins");
                ScoreManager.addTotalCoins((ScoreManager.getCoinsCollectedInLevel() * (3 - 1)), "levelClear_tripleCoins", LevelInfo.getCurrentLevel().getDisplayName());
                ScoreManager.setCoinsCollectedInLevel(ScoreManager.getCoinsCollectedInLevel() * 3);
                watchAdDone = true;
                // Switching to the plain idle hides the ad offer, and a later continue click then
                // uses the non-ad path.
                spineSkeleton.setAnimation(LEVEL_CLEAR_IDLE, true);
            }
        };
    }

    @Override
    public void updateScreen() {
        // The 1-based number of the current level, compared with the ad threshold.
        int currentLevel = LevelInfo.getCurrentLevel().getID() + 1;
        if (watchAdDone || currentLevel < ScreenLevelClear.SHOW_AD_BTN_LEVEL_THRESHOLD) {
            // The watch-ad bone is pushed off screen on every frame whenever the ad is no longer
            // offered.
            watchAdsBone.setPosition(1000, 1000);
        }
        if (buttonSelector != null) {
            buttonSelector.update();
        }
        PolygonMap.getInstance().update();
        // Collisions are detected after the button selector and polygon map have been updated.
        CollisionManager.detectCollision();

        if (currentPhase == MissonClearAnimPhase) { // if mission clear animation phase is currently on, update it
            updateMissionClearAnimPhase();
        }

        if (removeAdsButton != null && !Game.disableAds) {
            removeAdsButton.spineSkeleton.skeleton.getRootBone().setScale(1.5f);
            removeAdsButton.update();
        }

        BurstingConfettiGenerator.getInstance().update();
        ScoreManager.update();

        // The victory stars follow victoryBone's world position and take its X scale as a uniform
        // scale.
        victoryStarSpineSkeleton.skeleton.setX(victoryBone.getWorldX());
        victoryStarSpineSkeleton.skeleton.setY(victoryBone.getWorldY());
        victoryStarSpineSkeleton.skeleton.getRootBone().setScale(victoryBone.getScaleX());


        if (playerSpineSkeleton != null) {
            playerSpineSkeleton.skeleton.getRootBone().setScale(PLAYER_SCALE);
            playerSpineSkeleton.updateFrame();
        }
        if (chefSpineSkeleton != null) {
            // The chef is mirrored on every frame before its scale is set and its frame is
            // advanced.
            chefSpineSkeleton.skeleton.setFlipX(true);
            chefSpineSkeleton.skeleton.getRootBone().setScale(PLAYER_SCALE);
            chefSpineSkeleton.updateFrame();
        }


        spineSkeleton.updateFrame();
        victoryStarSpineSkeleton.updateFrame();

        // The collision boxes are refreshed after the skeleton frames so that hit tests match the
        // current pose.
        collision.update();
    }

    private void setNextLevel() {
        // The current level is marked completed before LevelInfo moves on to the next level, so
        // the flag lands on the level just cleared.
        LevelInfo.getCurrentLevel().setLevelCompleted(true); // Set current level status as completed
        LevelInfo.setLevel(LevelInfo.getNextLevel().getID());

        if (MetaLoopJsonInfo.showMetaLoop) {
            ViewMetaLoop.resetViewStaticVariables();
            ViewMetaLoop.showStarAdditionAnim = true;
            Game.changeView(532);
        } else {
            Game.changeView(500);
        }
    }

    @Override
    public void paintScreen(PolygonSpriteBatch ctr) {
        // Only the polygon map is drawn in world space; everything else on this screen is GUI.
        PolygonMap.getInstance().paint(ctr);
    }

    /**
     * Draw order sets the layering: the HUD, a black overlay at 200 of 255 alpha, confetti, the
     * panel, bone-anchored text, stars, characters, the remove-ads button, and finally the rating
     * dialog on top.
     */
    @Override
    public void paintScreenGUI(PolygonSpriteBatch ctr) {
        //Draw Background
        HUDManager.hudInfo.paint(ctr);
        // The rectangle reaches 500 px past every screen edge, so it covers the whole view.
        Bitmap.fillColor(ctr, -500, -500, GameManager.screenWidth + 1000, GameManager.screenHeight + 1000, 0, 0, 0, 200);
        BurstingConfettiGenerator.getInstance().paintGUI(ctr);
        SpineSkeleton.paint(ctr, spineSkeleton.skeleton);

        Game.font2.drawStringCentered(ctr, noOfMetaLoopStarsToShow + "", hudStarBone.getWorldX(), hudStarBone.getWorldY(), hudStarBone.getScaleX());

        String levelName = "" + LevelInfo.getCurrentLevel().getDisplayName();
        // Bonus replay levels show a fixed title instead of their display name.
        levelName = LevelInfo.getCurrentLevel().isBonusReplayMission ? "Bonus Level" : levelName;
        gameFont.drawStringCentered(ctr, levelName, levelClearNameBone.getWorldX(), levelClearNameBone.getWorldY(), levelClearNameBone.getScaleX());

        String coins = "" + ScoreManager.getCoinsCollectedInLevel();
        Game.font2.drawStringCentered(ctr, coins, coinCountBone.getWorldX(), coinCountBone.getWorldY(), coinCountBone.getScaleX());

        // The tripled figure is drawn only while the ad is still on offer. Both layouts use the
        // same suffix, and only the non-meta-loop layout adds the text prefix.
        String tripleCoins = "" + ScoreManager.getCoinsCollectedInLevel() * 3;
        if (showWatchADOption && !watchAdDone) {
            if (MetaLoopJsonInfo.showMetaLoop) {
                Game.brownFont.drawStringCentered(ctr, tripleCoins + "~", tripleCoinsTextBone.getWorldX(), tripleCoinsTextBone.getWorldY(), tripleCoinsTextBone.getScaleX());
            } else {
                Game.brownFont.drawStringCentered(ctr, "GET FREE " + tripleCoins + "~", tripleCoinsTextBone.getWorldX(), tripleCoinsTextBone.getWorldY(), tripleCoinsTextBone.getScaleX());
            }
        }

        SpineSkeleton.paint(ctr, victoryStarSpineSkeleton.skeleton);
        if (playerSpineSkeleton != null) {
            SpineSkeleton.paint(ctr, playerSpineSkeleton.skeleton);
        }

        if (chefSpineSkeleton != null) {
            SpineSkeleton.paint(ctr, chefSpineSkeleton.skeleton);

        }

        if (removeAdsButton != null && !Game.disableAds) {
            removeAdsButton.paint(ctr);
        }

        //Rate My App
        if (showRateMyAppDialog) {
            // A second overlay darkens the panel behind the dialog.
            Bitmap.fillColor(ctr, -500, -500, GameManager.screenWidth + 1000, GameManager.screenHeight + 1000, 0, 0, 0, 200);
            showRateMe(ctr);
        }
    }

    /**
     * Star n is drawn filled when rating is at least n, so a rating of 3 fills the first three
     * stars and leaves two empty.
     */
    private void showRateMe(PolygonSpriteBatch ctr) {
        Bitmap.drawBitmap(ctr, BitmapCacher.dialogueBase, (dialogueBasePoint.x - BitmapCacher.dialogueBase.getWidth() / 2), (dialogueBasePoint.y - BitmapCacher.dialogueBase.getHeight() / 2));
        if (rating > 0) {
            Bitmap.drawBitmap(ctr, BitmapCacher.filledStar, startPoint1.x, startPoint1.y);
        } else {
            Bitmap.drawBitmap(ctr, BitmapCacher.emptyStar, startPoint1.x, startPoint1.y);
        }
        if (rating > 1) {
            Bitmap.drawBitmap(ctr, BitmapCacher.filledStar, startPoint2.x, startPoint2.y);
        } else {
            Bitmap.drawBitmap(ctr, BitmapCacher.emptyStar, startPoint2.x, startPoint2.y);
        }
        if (rating > 2) {
            Bitmap.drawBitmap(ctr, BitmapCacher.filledStar, startPoint3.x, startPoint3.y);
        } else {
            Bitmap.drawBitmap(ctr, BitmapCacher.emptyStar, startPoint3.x, startPoint3.y);
        }
        if (rating > 3) {
            Bitmap.drawBitmap(ctr, BitmapCacher.filledStar, startPoint4.x, startPoint4.y);
        } else {
            Bitmap.drawBitmap(ctr, BitmapCacher.emptyStar, startPoint4.x, startPoint4.y);
        }
        if (rating > 4) {
            Bitmap.drawBitmap(ctr, BitmapCacher.filledStar, startPoint5.x, startPoint4.y);
        } else {
            Bitmap.drawBitmap(ctr, BitmapCacher.emptyStar, startPoint5.x, startPoint5.y);
        }
        submit.paint(ctr);

    }

    @Override
    public void enter() {
        // The remote config check runs before loadLevelClearSpine, which reads
        // MetaLoopJsonInfo.showMetaLoop to choose the skeleton.
        MetaLoopJsonInfo.checkRemoteConfigJson();
        // The skeleton must exist before the setAnimation calls later in this method and before
        // the first update or paint.
        loadLevelClearSpine();
        ViewLeaderBoard.shouldRefetchScores = true;
        ScoreManager.stopLevelTimer();
        Level currentLevel = LevelInfo.getCurrentLevel();
        int currentLevelId = currentLevel.getID();

        // Any value other than -999 turns on deletion of the stored level data.
        if (Game.noOfLevelsToKeepAfterDeleting != -999) {
            String currentLevelMapPath = LevelInfo.getLevelMapPath(currentLevel);
            AssetsBundleManager.deleteAndSaveLevels(currentLevelMapPath);
        }

        // The "middle" ad is fetched only when ads are enabled and it is neither downloaded nor
        // already downloading.
        if (!Game.disableAds && !AdManager.isDownloading("middle") && !AdManager.isDownloaded("middle")) {
            AdManager.downloadAd("middle");
        }


        appRated = false;

        BurstingConfettiGenerator.getInstance().setAnimation(0);
        BurstingConfettiGenerator.getInstance().playConfetti(true);

        // The star count must be ready before setPlayerAnim and the enter animation. Coins are
        // banked here at 1x, and the triple-coin reward adds the rest.
        noOfStars = calculateNoOfStars();
        ScoreManager.addTotalCoins((ScoreManager.getCoinsCollectedInLevel()), "levelClear", currentLevel.getDisplayName());

        MusicManager.stopMusicWithFadeOut();
        InputToGameMapper.setGUIMode(true);
        LevelInfo.setStarForLevel(noOfStars);
        currentLevel.setLevelCompleted(true); // Set current level status as completed

        // The last level has no next level to unlock.
        if (currentLevelId < ViewLevelSelect.TOTAL_LEVEL_COUNT - 1)
            LevelInfo.unlockNextLevel();

        tutorialCompleteAnalytic();

        blurBackgroundTransparency = 0;
        currentPhase = MissonClearAnimPhase;
        ALPHA_VALUE_MAX = 190;

        //Add rank system
        bestRank = LevelInfo.getBestRank(currentLevel);
        if (levelRank > bestRank)
            bestRank = levelRank;
        LevelInfo.saveRank(currentLevel, bestRank);
        Debug.print(" level RANK " + levelRank);
        Debug.print(" Best RANK " + bestRank);

        setPlayerAnim();

        if ((currentLevel.getID() + 1) >= ScreenLevelClear.SHOW_AD_BTN_LEVEL_THRESHOLD) {
            showWatchADOption = true;
        }

        // The enter animation's completion drives animationStateComplete to the matching idle.
        if (showWatchADOption) {
            spineSkeleton.setAnimation(LEVEL_CLEAR_ENTER_AD, false);
        } else {
            spineSkeleton.setAnimation(LEVEL_CLEAR_ENTER, false);
        }

        if (!currentLevel.isBonusReplayMission) {
            LevelInfo.saveLatestLevelCleared(currentLevelId);
        }

        SoundManager.play(Constants.SOUND.Victory, 1.0f, false);
        // The config is split on a dash. The first part is a 1-based level and the second goes to
        // showRateAppDialog. If the first part is 3, rateAppfromLevel is 2, so level id 2 onwards
        // qualifies. A non-numeric first part or a missing dash throws here, outside any try.
        String[] victoryStarSpineSkeleton = Game.rateMeRemoteConfig.split("-");
        int rateAppfromLevel = (Integer.parseInt(victoryStarSpineSkeleton[0]) - 1);
        showRateMyAppDialog = PlatformService.showRateAppDialog(victoryStarSpineSkeleton[1]) && (currentLevel.getID() >= rateAppfromLevel);

        // The display value is read before the new star is added, and animationEvent later shows
        // the new total.
        noOfMetaLoopStarsToShow = PlayerProfile.getNoOfMetaLoopStars();
        PlayerProfile.addToMetaLoopStars(1);

        // Player hasn't Rated Yet
        if (showRateMyAppDialog) {
            // Counts how many times the dialog has been shown; a missing entry counts as 0.
            Storage.saveData("rateAppPrompt", (Integer.parseInt(Storage.readData("rateAppPrompt", "0")) + 1) + ""); // tracking how many times user has been prompted for in-game rating
        }

        // Analytics failures are logged and swallowed so the rest of enter still runs.
        try {
            DictionaryKeyValue parameter = new DictionaryKeyValue();
            parameter.put("lives", "NA");
            parameter.put("currency", ScoreManager.getTotalCoins() + "");
            parameter.put("level", currentLevel.getDisplayName() + "");
            parameter.put("unlockedLevel", LevelInfo.getLastLevelUnlockedId());
            parameter.put("attempt", ViewGameplay.levelStartedAttempt);
            AnalyticsManager.logEvent("Level_Clear", parameter, false);
        } catch (Exception e) {
            Debug.print("Error While Creating Analytics Level clear Event");

        }

        // ask for notification permission
        try{
            // Receives the current level id; any exception is printed and ignored.
            PostNotificationRuntimePermissionManager.showDialogueBoxToRequestPostNotificationPermission(LevelInfo.getCurrentLevel().getID());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setPlayerAnim() {
        // A count of 3 plays victory, 2 plays normal, and any other count, including 0 and 1,
        // plays sad.
        switch (noOfStars) {
            default:
                if (playerSpineSkeleton != null) {
                    playerSpineSkeleton.setAnimation(Player.STATE_SAD, false);
                }
                if (chefSpineSkeleton != null) {
                    chefSpineSkeleton.setAnimation(Player.STATE_SAD_CHEF, false);
                }
                break;
            case 2:
                if (playerSpineSkeleton != null) {
                    playerSpineSkeleton.setAnimation(Player.STATE_NORMAL, false);
                }
                if (chefSpineSkeleton != null) {
                    chefSpineSkeleton.setAnimation(Player.STATE_NORMAL_CHEF, false);
                }
                break;
            case 3:
                if (playerSpineSkeleton != null) {
                    playerSpineSkeleton.setAnimation(Player.STATE_VICTORY, false);
                }
                if (chefSpineSkeleton != null) {
                    chefSpineSkeleton.setAnimation(Player.STATE_VICTORY_CHEF, false);
                }
                break;
        }
    }

    @Override
    public void exit() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {

    }

    @Override
    public void keyPressed(int keyCode) {
        if (buttonSelector != null) {
            buttonSelector.keyPressed(keyCode);
            if (keyCode == 118) {
                if (buttonSelector.getSelectedButton() != null) {
                    pointerPressed(0, (int) buttonSelector.getSelectedButton().getScreenPosX(), (int) buttonSelector.getSelectedButton().getScreenPosY());
                }
            }
        }
    }

    @Override
    public void keyReleased(int keyCode) {
        if (buttonSelector != null) {
            buttonSelector.keyReleased(keyCode);
            if (keyCode == 118) {
                if (buttonSelector.getSelectedButton() != null) {
                    pointerReleased(0, (int) buttonSelector.getSelectedButton().getScreenPosX(), (int) buttonSelector.getSelectedButton().getScreenPosY());
                }
            }
        }
    }

    @Override
    public void keyRepeated(int keyCode) {
    }


    @Override
    public void mouseMoved(int x, int y) {
        if (buttonSelector != null) {
            buttonSelector.mouseMoved(x, y);
        }
    }

    @Override
    public void pointerPressed(int id, int x, int y) {
        if (showRateMyAppDialog) { // Player hasn't yet rated
            if (isPressed(x, y, startPoint1, BitmapCacher.filledStar)) {
                onRating(1);
            } else if (isPressed(x, y, startPoint2, BitmapCacher.filledStar)) {
                onRating(2);
            } else if (isPressed(x, y, startPoint3, BitmapCacher.filledStar)) {
                onRating(3);
            } else if (isPressed(x, y, startPoint4, BitmapCacher.filledStar)) {
                onRating(4);
            } else if (isPressed(x, y, startPoint5, BitmapCacher.filledStar)) {
                onRating(5);
            } else if (submit.containsPoint(x, y)) {
                Game.playClickSound();
                submit.toggle();
            }
            return;
        }

        // Only the idle animations accept presses, so taps during enter, click or exit animations
        // do nothing.
        if (spineSkeleton.currentAnimation == LEVEL_CLEAR_IDLE || spineSkeleton.currentAnimation == LEVEL_CLEAR_IDLE_AD) {
            String boxName = collision.getCollidedBoundingBox(x, y);

            // The continue animation is chosen to match the layout. The attempt counter is reset
            // to 1 only on the no-ad branch.
            if (boxName.equals("nextLevelBox")) {
                //Button Pressed
                if (showWatchADOption) {
                    if (watchAdDone) {
                        spineSkeleton.setAnimation(LEVEL_CLEAR_CONTINUE_CLICK, 1);
                    } else {
                        spineSkeleton.setAnimation(LEVEL_CLEAR_CONTINUE_CLICK_AD, 1);
                    }
                } else {
                    spineSkeleton.setAnimation(LEVEL_CLEAR_CONTINUE_CLICK, 1);
                    ViewGameplay.levelStartedAttempt = 1;
                }
            }


            // The finished click animation triggers the ad request in animationStateComplete.
            if (boxName.equals("watchAds_box")) {
                spineSkeleton.setAnimation(LEVEL_CLEAR_WATCH_ADS_CLICK, 1);
            }

        }

        if (removeAdsButton != null && removeAdsButton.containsPoint(x, y) && !Game.disableAds) {
        }
    }

    /**
     * Only records the choice and plays a click; nothing is submitted until release on the submit
     * button.
     */
    private void onRating(int i) {
        rating = i;
        Game.playClickSound();
    }

    private boolean isPressed(int x, int y, Point p, Bitmap bitmap) {
        // Strict comparisons exclude the edges: a star at x 472 with width w is hit only for x
        // strictly between 472 and 472 + w.
        if (x > p.x && x < (p.x + bitmap.getWidth())) {
            if (y > p.y && y < (p.y + bitmap.getHeight())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void pointerReleased(int id, int x, int y) {
        // Submitting logs the rating, stores "rated" and closes the dialog. Ratings 1 to 4 log a
        // bad rating and thank the player, 5 opens the platform rating flow, and 0 simply closes
        // the dialog.
        if (showRateMyAppDialog && submit.containsPoint(x, y)) {
            try {
                DictionaryKeyValue parameter = new DictionaryKeyValue();
                parameter.put("UserRating", rating + "");
                // Reads the prompt counter that enter increments, falling back to "1".
                parameter.put("promptCount", Storage.readData("rateAppPrompt", "1") + "");
                parameter.put("currency", ScoreManager.getTotalCoins());
                parameter.put("unlockedLevel", LevelInfo.getLastLevelUnlockedId());
                AnalyticsManager.logEvent("RateApp", parameter, false);
            } catch (Exception e) {
                Debug.print("Error while logging event");
            }

            Storage.saveData("rateApp", "rated");
            showRateMyAppDialog = false;

            switch (rating) {
                case 1:
                case 2:
                case 3:
                case 4:
                    badRatingAnalytic();
                    PlatformService.showMessageBox("Cooking Restaurant", "Thank you for rating.");
                    break;
                case 5:
                    GameGDX.instance.platformUtilities.rateApp();
                    onSubmitPressed();
                    break;
                case 0:
                    onSubmitPressed();
                    break;
            }
        }
    }

    @Override
    public void pointerDragged(int id, int x, int y) {
    }

    private void badRatingAnalytic() {
        try {
            DictionaryKeyValue badRatingParams = new DictionaryKeyValue();
            badRatingParams.put("UserRating", rating + "");
            badRatingParams.put("currency", ScoreManager.getTotalCoins());
            badRatingParams.put("unlockedLevel", LevelInfo.getLastLevelUnlockedId());
            badRatingParams.put("promptCount", Storage.readData("rateAppPrompt", "1") + "");
            AnalyticsManager.logEvent("BadRating", badRatingParams, false);
        } catch (Exception e) {
            Debug.print("Error while logging event");
        }
    }

    private void tutorialCompleteAnalytic() {
        // Fires only for level id 1 and only once: the flag is saved after the try, so it is
        // stored even if logging throws.
        if (LevelInfo.getCurrentLevel().getID() == 1 && Storage.readData("TutorialAnalyticSent", "false").equals("false")) {
            try {
                DictionaryKeyValue params = new DictionaryKeyValue();
                AnalyticsManager.logEvent("TutorialComplete", params, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Storage.saveData("TutorialAnalyticSent", "true");
        }
    }

    private void onSubmitPressed() {
        showRateMyAppDialog = false;
    }

    @Override
    public void handleSwipe(int direction, int velocity) {

    }

    @Override
    public void onBackKey() {
    }

    @Override
    public void deallocate() {
        Deallocator.disposeFields(this, null, false);
    }

    private void updateMissionClearAnimPhase() {

        // All three conditions must hold. hasSetNextLevel stops this from repeating every frame
        // once the level has been advanced.
        if (blurBackgroundTransparency == ALPHA_VALUE_MAX && !hasSetNextLevel && appRated) { // once the app has been rated, move on to the next level
            showRateMyAppDialog = false;
            hasSetNextLevel = true;
            setNextLevel();
        }
    }

    @Override
    public void noAdDownloadedEvent() {

    }

    @Override
    public void shownEvent() {

    }

    @Override
    public void noInternetEvent() {

    }

    @Override
    public void rewardUserEvent() {
        Debug.print("ADDED REWARD....");
        PlayerWallet.addCredits(ComboManager.getRcEarnedFinal(), PlayerWallet.REGULAR_CURRENCY);
    }

    @Override
    public boolean onGUIObjectClicked(GUIObject o) {
        // Starts the remove-ads purchase and returns false in every case.
        if (removeAdsButton != null && o == removeAdsButton && !Game.disableAds) {
            InformationCenter.purchase("removeAds", 100, 2, 1);
        }
        return false;
    }

    @Override
    public void userInputReceived(String input) {

    }

    @Override
    public void userSelectionReceived(int selection, int index, String[] selectedValues) {

    }

    @Override
    public boolean onGUIObjectExited(GUIObject o) {
        return false;
    }

    public static void _deallocateStatic() {
    }

}
