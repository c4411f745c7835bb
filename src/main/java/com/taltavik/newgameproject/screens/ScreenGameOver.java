/*
 * Shows the level-failed screen as an animated Spine panel centred on screen, with the player, and
 * from a certain level on a chef, in sad poses, plus the level name, coin count, dish count and a
 * star skeleton that follows a panel bone. The constructor builds the panel, its hit boxes and the
 * ad reward listener; enter then restarts the intro, creates the star, picks the failure caption,
 * records zero stars and logs analytics. Presses and key input only start a button's click
 * animation, and animationStateComplete runs the restart, quit or rewarded ad once that animation
 * ends. enter must run before updateScreen or paintScreenGUI, because the star skeleton and its
 * bone are set there.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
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
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewMetaLoop;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

/**
 * The screen also listens for GUI-object events and message-box choices, though only
 * userSelectionReceived acts on one.
 */
public class ScreenGameOver extends Screen implements GUIObjectEventListener {
    /**
     * These animation ids are hashed from animation names in the constructor and compared with the
     * ids that animationStateComplete receives.
     */
    private int WATCH_ADS_ANIM;
    private int LEVEL_CLEAR_EXIT;
    private int LEVEL_CLEAR_IDLE;
    private int LEVEL_CLEAR_ENTER;
    private int NEXT_BUTTON_ANIM;
    private int DEFEAT_IDLE;
    /**
     * Hit boxes built from the panel skeleton, so they move with it; pointer handlers test against
     * them and the button selector navigates them.
     */
    CollisionSpine collision;
    /**
     * Re-entry guard for _deallocateClass.
     */
    boolean blockDeallocation;
    /**
     * Panel bone looked up in enter; updateScreen copies its position and x-scale onto the star
     * skeleton every frame.
     */
    private Bone victoryBone;
    Bitmap armoryBitmap;

    private SpineSkeleton animation;

    private boolean once;
    /**
     * Set to true once the rewarded ad has paid out.
     */
    private boolean addWatched;
    /**
     * Same hash as WATCH_ADS_ANIM; animationStateComplete compares against this field to decide
     * when to show the ad.
     */
    private int WactchAdsAnim;
    private AdEventListener adEventListener;
    private SpineSkeleton playerSpineSkeleton;
    private SpineSkeleton chefSpineSkeleton;
    private SpineSkeleton victoryStarSpineSkeleton;

    /**
     * Order matters: initScreen creates the collision that is handed to the button selector on the
     * last line, so it must run first.
     */
    public ScreenGameOver(int id, GameView gv) {
        super(id, gv, "ScreenGameOver");
        WATCH_ADS_ANIM = PlatformService.getHashCode("watchAdsClick");
        NEXT_BUTTON_ANIM = PlatformService.getHashCode("nextClick");
        LEVEL_CLEAR_ENTER = PlatformService.getHashCode("levelClearInter");
        LEVEL_CLEAR_IDLE = PlatformService.getHashCode("levelClearIdle");
        LEVEL_CLEAR_EXIT = PlatformService.getHashCode("levelClearExit");
        blockDeallocation = false;
        WactchAdsAnim = PlatformService.getHashCode("watchAdsClick");
        DEFEAT_IDLE = PlatformService.getHashCode("defeatStarIdle");
        SoundManager.loadGameOverScreenSounds();
        this.initScreen();
        buttonSelector = new ButtonSelector();
        buttonSelector.addButton(this.collision, true);
    }

    //*****************************************Crucial Functions*****************************************

    public void _deallocateClass() {
        // A nested or repeated call made while teardown is in progress returns at once; the flag
        // is cleared at the end so a later call can run again.
        if (this.blockDeallocation) return;
        this.blockDeallocation = true;

        if (this.collision != null)
            this.collision._deallocateClass();
        // Each field is nulled right after it is disposed, so a second pass finds null and
        // disposes nothing twice.
        this.collision = null;

        if (armoryBitmap != null)
            armoryBitmap.dispose();
        this.armoryBitmap = null;

        if (this.animation != null)
            this.animation.dispose();
        this.animation = null;

        // The base class is torn down only after this screen's own resources.
        super._deallocateClass();
        this.blockDeallocation = false;
    }

    public static void _deallocateStatic() {
    }

    //*****************************************Crucial Functions*****************************************

    //*****************************************Screen Functions*****************************************

    public void initScreen() {
        // Panel art is loaded at 0.7 scale.
        SkeletonResources skeletonResources = new SkeletonResources("Images/GUI/GameOverScreen/", 0.7f);
        this.animation = new SpineSkeleton(this, skeletonResources);
        // The collision reads the skeleton's bounding boxes, so the hit areas follow whatever pose
        // is current.
        this.collision = new CollisionSpine(this.animation.skeleton);
        this.animation.setAnimation(this.LEVEL_CLEAR_ENTER, true);
        this.animation.skeleton.setX(GameManager.screenWidth / 2);
        this.animation.skeleton.setY(GameManager.screenHeight / 2);
        // Two frames are advanced here so the skeleton already has a pose at the screen centre
        // before the collision is given to the button selector.
        this.animation.updateFrame();
        this.animation.updateFrame();

        // The coin figure shown on the panel and doubled by the ad reward starts from zero here.
        ScoreManager.setCoinsCollectedInLevel(0);

        {
            BitmapCacher.loadPlayerGUI();
            this.playerSpineSkeleton = new SpineSkeleton(this, BitmapCacher.playerSkeletonMaxGUI);
            this.playerSpineSkeleton.skeleton.setPosition(GameManager.screenWidth / 2.6f, GameManager.screenHeight);
            this.playerSpineSkeleton.updateFrame();

            // The chef appears only when the level id plus one reaches Game.LVL_CLR_PLAYER; if
            // that constant were 5, level id 4 would show the chef (4 + 1 >= 5) but id 3 would
            // not.
            if (LevelInfo.getCurrentLevel().getID() + 1 >= Game.LVL_CLR_PLAYER) {
                this.chefSpineSkeleton = new SpineSkeleton(this, BitmapCacher.chefSkeletonMaxGUI);
                this.chefSpineSkeleton.skeleton.setPosition(GameManager.screenWidth / 2.6f, GameManager.screenHeight);
                this.chefSpineSkeleton.updateFrame();
            }
        }


        SkeletonResources buttonResources = new SkeletonResources("Images/GUI/buttons", 0.9f);
        // Rewarded-ad callback: with 30 coins collected, the message says 30, 30 goes into the
        // total coins, and the shown count becomes 60. The other callbacks do nothing.
        adEventListener = new AdEventListener() {
            @Override
            public void rewardUserEvent() {
                PlatformService.showMessageBox(1, "Congratulations", "You earned " + ScoreManager.getCoinsCollectedInLevel() + " extra Coins.");

                ScoreManager.addTotalCoins(ScoreManager.getCoinsCollectedInLevel(), "gameOver_doubleCoins", LevelInfo.getCurrentLevel().getDisplayName());
                ScoreManager.setCoinsCollectedInLevel(ScoreManager.getCoinsCollectedInLevel() * 2);
                addWatched = true;
            }

            @Override
            public void shownEvent() {

            }

            @Override
            public void noInternetEvent() {

            }

            @Override
            public void noAdDownloadedEvent() {

            }
        };
    }

    /**
     * Runs every frame and re-centres the panel each time, so a change in screen size is followed
     * at once.
     */
    public void updateScreen() {
        if (buttonSelector != null) buttonSelector.update();

        this.animation.skeleton.setX(GameManager.screenWidth / 2);
        this.animation.skeleton.setY(GameManager.screenHeight / 2);
        this.collision.update();
        this.animation.updateFrame();

        if (playerSpineSkeleton != null) {
            // The scale is reapplied every frame before the pose is advanced.
            playerSpineSkeleton.skeleton.getRootBone().setScale(ScreenLevelClear.PLAYER_SCALE);
            playerSpineSkeleton.updateFrame();
        }

        if (chefSpineSkeleton != null) {
            chefSpineSkeleton.skeleton.setFlipX(true);
            chefSpineSkeleton.skeleton.getRootBone().setScale(ScreenLevelClear.PLAYER_SCALE);
            chefSpineSkeleton.updateFrame();
        }

        // The star keeps only its root scale in step with the bone, using the bone's x-scale for
        // both axes.
        victoryStarSpineSkeleton.skeleton.setX(victoryBone.getWorldX());
        victoryStarSpineSkeleton.skeleton.setY(victoryBone.getWorldY());
        victoryStarSpineSkeleton.skeleton.getRootBone().setScale(victoryBone.getScaleX());

    }

    /**
     * Only the polygon map is drawn in the world layer; the panel is drawn in the GUI pass.
     */
    public void paintScreen(PolygonSpriteBatch spriteBatch) {
        PolygonMap.getInstance().paint(spriteBatch);
    }

    public void paintScreenGUI(PolygonSpriteBatch spriteBatch) {
        // The HUD is drawn first, then a black rectangle at alpha 200 that reaches 500 px past
        // every screen edge to dim it, then the panel on top.
        HUDManager.hudInfo.paint(spriteBatch);

        Bitmap.fillColor(spriteBatch, -500, -500, GameManager.screenWidth + 1000, GameManager.screenHeight + 1000, 0, 0, 0, 200);
        SpineSkeleton.paint(spriteBatch, this.animation.skeleton);

        if (buttonSelector != null) buttonSelector.paint(spriteBatch);

        String name = "" + LevelInfo.getCurrentLevel().getDisplayName();
        // A bonus replay mission shows "Bonus Level" instead of the level's display name.
        String levelDisplayName = LevelInfo.getCurrentLevel().isBonusReplayMission ? "Bonus Level" : name;
        Bone bone = animation.skeleton.findBone("currentLevel");
        // The name is drawn at 1.5 scale, so half its width is multiplied by 1.5 to keep it
        // centred on the bone; a 40 px wide string is shifted left by 30 px.
        Game.goldenNumberFont.drawString(spriteBatch, levelDisplayName, bone.getWorldX() - Game.goldenNumberFont.stringWidth(levelDisplayName) / 2f * 1.5f, bone.getWorldY() - Game.goldenNumberFont.stringHeight() / 2f * 1.5f, 1.5f);

        name = "" + ScoreManager.getCoinsCollectedInLevel();
        bone = animation.skeleton.findBone("coin");
        // The coin and dish counts are drawn at normal size, centred on their own bones.
        Game.goldenNumberFont.drawString(name, spriteBatch, bone.getWorldX() - Game.goldenNumberFont.stringWidth(name) / 2f, bone.getWorldY() - Game.goldenNumberFont.stringHeight() / 2f);

        name = "" + ScoreManager.getServedDishes();
        bone = animation.skeleton.findBone("dish");
        Game.goldenNumberFont.drawString(name, spriteBatch, bone.getWorldX() - Game.goldenNumberFont.stringWidth(name) / 2f, bone.getWorldY() - Game.goldenNumberFont.stringHeight() / 2f);

        // The star and characters are drawn after the panel text, so they appear in front of it.
        SpineSkeleton.paint(spriteBatch, victoryStarSpineSkeleton.skeleton);

        if (this.playerSpineSkeleton != null) {
            SpineSkeleton.paint(spriteBatch, this.playerSpineSkeleton.skeleton);
        }
        if (this.chefSpineSkeleton != null) {
            SpineSkeleton.paint(spriteBatch, this.chefSpineSkeleton.skeleton);
        }
    }

    /**
     * Called each time the screen is shown: input switches to GUI mode, lives are reset and all
     * audio stops before the failure sound plays.
     */
    public void enter() {
        InputToGameMapper.setGUIMode(true);
        PlayerProfile.resetLives();
        SoundManager.stopAll();
        MusicManager.stopMusicWithFadeOut();
        SoundManager.play(151, false);

        // Restarting the intro here means its completion again switches the panel to the idle loop
        // in animationStateComplete.
        animation.setAnimation(LEVEL_CLEAR_ENTER, 1);

        victoryBone = animation.skeleton.findBone("victoryBone");
        // A fresh star skeleton is created on every entry; it starts at the screen centre until
        // updateScreen moves it to the bone.
        victoryStarSpineSkeleton = new SpineSkeleton(this, BitmapCacher.victoryStarSkeleton);
        victoryStarSpineSkeleton.skeleton.setPosition(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);
        victoryStarSpineSkeleton.setAnimation(ScreenLevelClear.DEFEAT_IDLE, false);
        victoryStarSpineSkeleton.updateFrame();

        Level level = LevelInfo.getCurrentLevel();

        // The caption slot shows "timerExpired" for time objectives and "levelFailed" for customer
        // objectives; any other objective leaves the slot as it is.
        if (level.getObjective() == Level.Objective.time) {
            animation.skeleton.setAttachment("levelFailed", "timerExpired");
        } else if (level.getObjective() == Level.Objective.customer) {
            animation.skeleton.setAttachment("levelFailed", "levelFailed");
        }
        // The failed level is recorded with zero stars.
        LevelInfo.setStarForLevel(0);


        // When these sad animations end, animationStateComplete switches each character to a
        // standing loop.
        if (playerSpineSkeleton != null) playerSpineSkeleton.setAnimation(Player.STATE_SADDEST, false);
        if (chefSpineSkeleton != null)
            chefSpineSkeleton.setAnimation(Player.STATE_SADDEST_CHEF, false);

        // Any exception while building or sending the analytics event is only printed, so entering
        // the screen still completes.
        try {
            DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
            dictionaryKeyValue.put("lives", "NA");
            dictionaryKeyValue.put("currency", "" + ScoreManager.getTotalCoins());
            dictionaryKeyValue.put("level", "" + LevelInfo.getCurrentLevel().getDisplayName());
            dictionaryKeyValue.put("unlockedLevel", LevelInfo.getLastLevelUnlockedId());
            dictionaryKeyValue.put("attempt", ViewGameplay.levelStartedAttempt);
            AnalyticsManager.logEvent("Level_Fail", dictionaryKeyValue, false);
        } catch (Exception e) {
            Debug.print("Error While Creating Analytics View gamePlay Event");
        }
    }

    public void exit() {
    }

    //*****************************************Screen Functions*****************************************

    //*****************************************Event Listeners' Functions*****************************************
    public void keyPressed(int keyCode) {
        // Key 118 is turned into a press and release at the selected button's screen position, so
        // it behaves like tapping that button.
        if (buttonSelector != null) {
            buttonSelector.keyPressed(keyCode);
            if (keyCode == 118) {
                if (buttonSelector.getSelectedButton() != null)
                    this.pointerPressed(0, (int) buttonSelector.getSelectedButton().getScreenPosX(), (int) buttonSelector.getSelectedButton().getScreenPosY());
            }
        }
    }

    public void keyReleased(int keyCode) {
        if (buttonSelector != null) {
            buttonSelector.keyReleased(keyCode);
            if (keyCode == 118) {
                if (buttonSelector.getSelectedButton() != null)
                    this.pointerReleased(0, (int) buttonSelector.getSelectedButton().getScreenPosX(), (int) buttonSelector.getSelectedButton().getScreenPosY());
            }
        }
    }

    public void mouseMoved(int mouseX, int mouseY) {
        if (buttonSelector != null) buttonSelector.mouseMoved(mouseX, mouseY);
    }

    public void pointerPressed(int id, int x, int y) {
        // A press only starts the button's click animation. The restart, quit or video itself runs
        // in animationStateComplete once that animation finishes.
        String box = this.collision.getCollidedBoundingBox(x, y);
        // Each recognised box starts its own click animation; a press outside all three boxes
        // changes nothing.
        if (box.equals("restart_box"))
            animation.setAnimation(NEXT_BUTTON_ANIM, 1);
        if (box.equals("exit_box"))
            animation.setAnimation(LEVEL_CLEAR_EXIT, 1);
        if (box.equals("watchAds_box"))
            animation.setAnimation(WATCH_ADS_ANIM, 1);
    }

    /**
     * Release acts only once the prologue has been played and the point is inside "boundingbox3";
     * it then plays a sound, shows the pressed attachment and restarts the level at once.
     */
    public void pointerReleased(int id, int x, int y) {
        String box = this.collision.getCollidedBoundingBox(x, y);
        if (!PlayerProfile.isProloguePlayed || !box.equals("boundingbox3")) return;
        SoundManager.play(157, false);
        animation.skeleton.setAttachment("upgradePressed", "upgradePressed");
        ViewGameplay.restartLevel(true);
    }

    public void pointerDragged(int id, int x, int y) {
    }

    public void onBackKey() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void keyRepeated(int keyCode) {
    }

    public void handleSwipe(int dragDir, int swipeDir) {
    }

    /**
     * Field disposal is handed to Deallocator.disposeFields.
     */
    public void deallocate() {
        Deallocator.disposeFields(this, null, false);
    }
    //*****************************************Event Listeners' Functions*****************************************

    //*****************************************Listeners*****************************************

    public boolean onGUIObjectClicked(GUIObject object) {
        // Both GUI-object handlers return false.
        return false;
    }

    public boolean onGUIObjectExited(GUIObject object) {
        return false;
    }

    /**
     * Only event 2006 with choice 0 leads to an instant purchase of "CashPack2".
     */
    public void userSelectionReceived(int eventId, int choice, String[] buttonText) {
        if (eventId == 2006) {
            if (choice == 0) {
                ShopManagerV2.instantPurchase("CashPack2", 100, 2);
            }
        }
    }

    public void userInputReceived(String inputText) {
    }
    //*****************************************Listeners*****************************************

    private void quit() {
        if (MetaLoopJsonInfo.showMetaLoop) {
            ViewMetaLoop.resetViewStaticVariables();
            Game.changeView(532);
        } else {
            Game.changeView(505);
        }
        CustomBulletManager.getInstance().dispose();
    }

    public void animationStateComplete(int completedState) {
        // When a normal, victory, sad or saddest pose ends, the player goes back to a looping
        // front stand; the chef states below are handled the same way.
        if (completedState == Player.STATE_NORMAL || completedState == Player.STATE_VICTORY || completedState == Player.STATE_SAD || completedState == Player.STATE_SADDEST) {
            this.playerSpineSkeleton.setAnimation(Constants.Player.FRONT_STAND_NO_HAND, true);
        }

        if (completedState == Player.STATE_NORMAL_CHEF || completedState == Player.STATE_VICTORY_CHEF || completedState == Player.STATE_SAD_CHEF || completedState == Player.STATE_SADDEST_CHEF) {
            this.chefSpineSkeleton.setAnimation(Constants.Player.FRONT_STAND_NO_HAND_CHEF, true);
        }

        // When the watch-ads click animation ends, the rewarded ad is shown and the method returns
        // early, so none of the checks below run for that state.
        if (completedState == WactchAdsAnim) {
            Game.showAd("DoubleEarnedReward", adEventListener, "GameOverScrn-DoubleEarnedReward");
            return;
        }
        if (once) {
            once = false;
        }
        // The intro, started once, hands over to the idle animation when it ends.
        if (completedState == LEVEL_CLEAR_ENTER) {
            animation.setAnimation(LEVEL_CLEAR_IDLE, -1);
        }
        // Restart and quit run only here, after the button's click animation ends, not when the
        // button is pressed.
        if (completedState == NEXT_BUTTON_ANIM) {
            ViewGameplay.restartLevel(false);
            CustomBulletManager.getInstance().dispose();
        } else if (completedState == LEVEL_CLEAR_EXIT) {
            quit();
        }
    }
}
