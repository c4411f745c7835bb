/*
 * Runs the in-game pause overlay as a Spine skeleton drawn over the still-painted gameplay, and
 * the skeleton's named bounding boxes act as buttons. A pointer release on a box records an action
 * and plays a press animation. When that animation ends, animationStateComplete resumes play,
 * opens a Yes/No dialog, or flips a sound, music or vibration setting. Dialog answers come back
 * through userSelectionReceived, and a confirmed quit sets exitAnimationCompleted so that
 * updateScreen hands every later frame to onExitAnimComplete. Keys go through buttonSelector and
 * are replayed as pointer events at the selected button.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.ScreenPauseRestart;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.metaLoop.MetaLoopJsonInfo;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewMetaLoop;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputToGameMapper;

public class ScreenPause extends Screen {
    /**
     * Action codes double as request codes for option dialogs, so userSelectionReceived can tell
     * which dialog answered; ACTION_QUIT and ACTION_RESTART are the codes of the dialogs opened in
     * animationStateComplete.
     */
    public static final int ACTION_BUY_BULLETS = 5;
    public static final int ACTION_BUY_LIFE = 4;

    private static final int ACTION_EXIT_TO_CASH_PURCHASE_SCREEN = 6;
    public static final int ACTION_QUIT = 1;
    public static final int ACTION_RESTART = 3;
    public static final int ACTION_RESUME = 2;
    public static String DISPLAY_NAME;
    public static Gun gunToRefill;
    /**
     * When true, initScreen opens with CONTROL_PAUSE_OUT instead of PAUSE_ENTER; exit and
     * _initStatic set it back to false.
     */
    public static boolean hasEnteredFromControlSelect = false;
    /**
     * Read by onEnergyDrinkPurchased and deallocate; initScreen sets it to null each time the
     * screen is built.
     */
    private static ScreenPauseRestart popUpStamina;
    public boolean leaderBoardOpen;
    public boolean isShopPanelOpen;
    CollisionSpine collision;
    /**
     * Guards _deallocateClass against re-entry while a deallocation is already in progress.
     */
    boolean blockDeallocation = false;
    boolean isControlPress;
    boolean isSettingOn;
    Bone rcBone;
    Bone pcBone;
    private SpineSkeleton animation;
    public Attachment downloadingAd;
    public Attachment downloadedAd;

    public Bone missionName;
    public Slot adSlot;

    private GameFont gameFont;
    /**
     * Selects the branch onExitAnimComplete runs. The resume, restart and exit taps, the back key
     * and request 2006 set it. A declined dialog sets it to -999, which matches no branch.
     */
    private int actionOnAnimationComplete;
    /**
     * Once true, updateScreen stops animating and only calls onExitAnimComplete each frame; only a
     * Yes on the quit dialog sets it.
     */
    private boolean exitAnimationCompleted;
    private GUIObject addCoinBtn;
    /**
     * Frame counter for the quit and restart branches of onExitAnimComplete, which return while
     * the value read before incrementing is below 2.
     */
    private int delayCounter;
    public ScreenPause(int id, GameView gameView) {
        super(id, gameView, "ScreenPause");
        initScreen();
    }

    /**
     * Calls each static object's own _deallocateClass before dropping the reference; the null
     * checks make repeated calls harmless.
     */
    public static void _deallocateStatic() {
        if (gunToRefill != null) gunToRefill._deallocateClass();
        gunToRefill = null;
        if (popUpStamina != null) popUpStamina._deallocateClass();
        popUpStamina = null;

    }

    /**
     * Resets static state for a fresh session; popUpStamina is left alone here and is nulled by
     * initScreen instead.
     */
    public static void _initStatic() {
        DISPLAY_NAME = null;
        hasEnteredFromControlSelect = false;
        gunToRefill = null;
    }

    /**
     * Returns control to gameplay. It leaves GUI input mode, detaches this overlay from
     * ViewGameplay and releases controller players. It then resumes sounds and the music that
     * enter paused. Called when RESUME_PRESS finishes and from onExitAnimComplete.
     */
    public static void resumeGameplay() {
        InputToGameMapper.setGUIMode(false);
        ViewGameplay.setScreen(null);
        ControllerManager.releaseAllPlayers();
        Debug.print("--------------------on exit Anim complete");
        SoundManager.resumeAllSounds();
        MusicManager.resumeMusic();
    }

    /**
     * Stamina cost of the current run: a side mission charges its selected mission's referenced
     * cost, and any other mode charges the current level's requirement.
     */
    private static int getStaminaReqrd() {
        if (LevelInfo.currentGameMode.isSideMission) {
            return AreaInfo.selectedMisson.referencingMission.staminaCost;
        } else {
            return LevelInfo.getCurrentLevel().getStaminaRequired();
        }
    }

    /**
     * Acts only while the stamina popup exists. It clears the current view's GUI list, spends the
     * stamina for the current mode, and plays PAUSE_EXIT on ViewGameplay's pause screen. The cast
     * requires that screen to be a ScreenPause.
     */
    public static void onEnergyDrinkPurchased() {
        if (popUpStamina == null) return;
        GameManager.currentView.getGuiList().removeAllElements();
        PlayerProfile.useStamina(getStaminaReqrd());
        ((ScreenPause) ViewGameplay.pauseScreen).animation.setAnimation(Constants.pauseAnimConstants.PAUSE_EXIT, 1);
    }

    @Override
    public void _deallocateClass() {
        // Returns at once if already deallocating; the flag is cleared at the end so a later call
        // runs again.
        if (blockDeallocation) return;
        blockDeallocation = true;

        missionName = null;
            adSlot = null;
            downloadingAd = null;
            downloadedAd = null;

        if (collision != null) collision._deallocateClass();
        collision = null;

        pcBone = null;
        rcBone = null;

        // The skeleton is disposed only after the collision built on it has been released.
        if (animation != null) animation.dispose();
        animation = null;

        super._deallocateClass();
        blockDeallocation = false;
    }

    @Override
    public void initScreen() {
        // The skeleton data must be loaded before a SpineSkeleton is built from
        // BitmapCacher.pauseSkeleton, and the collision is built on that new skeleton, so these
        // three steps keep this order.
        BitmapCacher.loadPauseScreenSkeleton();
        animation = new SpineSkeleton(this, BitmapCacher.pauseSkeleton);
        collision = new CollisionSpine(animation.skeleton);
        if (gameFont == null)
            gameFont = Game.fontLevelClear;


        popUpStamina = null;

        // Coming back from control select plays CONTROL_PAUSE_OUT; any other entry plays the
        // normal PAUSE_ENTER opening.
        if (!hasEnteredFromControlSelect) {
            animation.setAnimation(Constants.pauseAnimConstants.PAUSE_ENTER, 1);
        } else {
            animation.setAnimation(Constants.pauseAnimConstants.CONTROL_PAUSE_OUT, 1);
        }
        addCoinBtn = null;
        // A debug-only Add Coins button placed at 35% of screen width and 5% of height and sized
        // to its label plus 10 pixels each way; on a 1280x720 screen it sits at (448, 36).
        if (Debug.enabled || Game.UNLOCK_ALL_LEVELS)
            addCoinBtn = GUIObject.getStringGUIObject(567, "Add Coins", (int) (0.35f * GameManager.screenWidth),
                    (int) (0.05f * GameManager.screenHeight),
                    Bitmap.font.stringWidth("Add Coins") + 10, Bitmap.font.stringHeight() + 10);


    }

    @Override
    public void updateScreen() {
        if (buttonSelector != null) buttonSelector.update();

        // After a confirmed quit, the overlay stops animating and waits here for
        // onExitAnimComplete to finish its work.
        if (exitAnimationCompleted) {
            onExitAnimComplete();
            return;
        }
        // Recentred every frame so the skeleton follows the current screen size; a 1920x1080
        // screen puts it at (960, 540).
        animation.skeleton.setX(GameManager.screenWidth / 2);
        animation.skeleton.setY(GameManager.screenHeight / 2);

        collision.update();
        animation.updateFrame();

        // Icons are refreshed every frame from PlayerProfile, so they match the settings whatever
        // changed them.
        setSoundttachment();
        setMusicAttachment();
        setVibrationAttachment();
        // Paid builds drop the pcBound button from buttonSelector; this runs on every frame.
        if (Game.isPaid)
            buttonSelector.removeBtn("pcBound");
    }

    /**
     * Performs the recorded action once the screen has finished exiting. Restart and quit first
     * wait: with delayCounter at 0, the first two calls see 0 and 1 and return, and the third
     * acts. Both restore lives when none remain and drop the checkpoint, and reset XP, rank and
     * cash to 0 if the prologue is unplayed. Quit then unpauses, goes to view 532 when the meta
     * loop is shown (else 505), and disposes the bullet manager.
     */
    private void onExitAnimComplete() {
        if (actionOnAnimationComplete == ACTION_RESUME) {
            resumeGameplay();
        } else if (actionOnAnimationComplete == ACTION_RESTART) {
            if (delayCounter++ < 2) return;
            if (PlayerProfile.getLives() <= 0) {
                PlayerProfile.resetLives();
            }
            ViewGameplay.latestCheckPoint = null;
            ViewGameplay.restartLevel(false);
            if (!PlayerProfile.isProloguePlayed) {
                PlayerProfile.resetXPRankAndCashTo0();
            }
        } else if (actionOnAnimationComplete == ACTION_QUIT) {
            if (delayCounter++ < 2) return;
            ViewGameplay.latestCheckPoint = null;
            if (PlayerProfile.getLives() <= 0) {
                PlayerProfile.resetLives();
            }
            if (!PlayerProfile.isProloguePlayed) {
                PlayerProfile.resetXPRankAndCashTo0();
            }
            Game.isPaused = false;
            if (MetaLoopJsonInfo.showMetaLoop) {
                ViewMetaLoop.resetViewStaticVariables();
                Game.changeView(532);
            } else
                Game.changeView(505);
            CustomBulletManager.getInstance().dispose();

        } else if (actionOnAnimationComplete == ACTION_EXIT_TO_CASH_PURCHASE_SCREEN) {
            Game.isPaused = false;
            Game.changeView(517);
            StackOfViewsEntered.clear();
        }
    }

    @Override
    public void paintScreen(PolygonSpriteBatch polygonSpriteBatch) {
        // Gameplay is painted underneath so the paused scene stays visible behind the overlay.
        ViewGameplay.getInstance().paintGamePlay(polygonSpriteBatch);
    }

    @Override
    public void paintScreenGUI(PolygonSpriteBatch polygonSpriteBatch) {


        HUDManager.hudInfo.paint(polygonSpriteBatch);
        // Dims everything with black at alpha 200, with the fill reaching 500 pixels past every
        // screen edge.
        Bitmap.fillColor(polygonSpriteBatch, -500, -500, GameManager.screenWidth + 1000, GameManager.screenHeight + 1000, 0, 0, 0, 200);
        SpineSkeleton.paint(polygonSpriteBatch, animation.skeleton);

        String mName = LevelInfo.getCurrentLevel().getDisplayName();
        // Bonus replay missions show Bonus Level instead of the level's display name.
        mName = LevelInfo.getCurrentLevel().isBonusReplayMission ? "Bonus Level" : mName;
        Bone b = animation.skeleton.findBone("missionName");

        // Centres the name on the missionName bone, scaling the offsets and the glyphs by the
        // bone's X scale; a 200-pixel-wide name at scale 0.5 starts 50 pixels left of the bone.
        Game.levelFont.drawString(polygonSpriteBatch, mName, b.getWorldX() - Game.levelFont.stringWidth(mName) / 2f * b.getScaleX(), b.getWorldY() - Game.levelFont.stringHeight() / 2f * b.getScaleX(), b.getScaleX());

        if (addCoinBtn != null) addCoinBtn.paint(polygonSpriteBatch);
    }

    @Override
    public void enter() {

        // The music paused here is resumed by resumeGameplay; Game.isPaused is cleared again in
        // exit.
        MusicManager.pauseMusic();
        setPauseIdleAnim();
        Game.isPaused = true;

    }

    /**
     * Puts the skeleton back on the PAUSE_ENTER track, passing -1 where the press animations pass
     * 1; used after each dialog opens and after each setting toggle.
     */
    private void setPauseIdleAnim() {
        animation.setAnimation(Constants.pauseAnimConstants.PAUSE_ENTER, -1);
    }


    /**
     * Picks the music slot's on or off image from the profile; the sound and vibration methods
     * below do the same for their own slots.
     */
    public void setMusicAttachment() {
        if (PlayerProfile.isMusicEnabled()) {
            animation.skeleton.setAttachment("music", "MUSIC");
        } else {
            animation.skeleton.setAttachment("music", "MUSIC_off");
        }
    }

    public void setSoundttachment() {
        if (PlayerProfile.isSFXEnabled()) {
            animation.skeleton.setAttachment("sound", "SOUND");
        } else {
            animation.skeleton.setAttachment("sound", "SOUND_off");
        }
    }

    public void setVibrationAttachment() {
        if (PlayerProfile.isVibrateEnabled) {
            animation.skeleton.setAttachment("vibration", "VIBRATION");
        } else {
            animation.skeleton.setAttachment("vibration", "VIBRATION_off");
        }
    }

    @Override
    public void exit() {
        // Clears the pause flag and the per-visit flags, so the next entry opens with PAUSE_ENTER.
        Game.isPaused = false;
        isControlPress = false;
        isSettingOn = false;
        hasEnteredFromControlSelect = false;
    }

    @Override
    public void keyPressed(int keyCode) {
        // Key code 122 is ignored entirely. Key code 118 is replayed as a pointer press at the
        // selected button, and keyReleased replays its release, which is where taps take effect.
        if (keyCode == 122) return;
        if (buttonSelector != null) {
            buttonSelector.keyPressed(keyCode);
            if (keyCode == 118) {
                if (buttonSelector.getSelectedButton() != null)
                    pointerPressed(0, (int) buttonSelector.getSelectedButton().getScreenPosX(), (int) buttonSelector.getSelectedButton().getScreenPosY());
            }
        }
    }

    @Override
    public void keyRepeated(int keyCode) {
    }

    @Override
    public void keyReleased(int keyCode) {
        if (buttonSelector != null) {
            buttonSelector.keyReleased(keyCode);
            if (keyCode == 118) {
                if (buttonSelector.getSelectedButton() != null)
                    pointerReleased(0, (int) buttonSelector.getSelectedButton().getScreenPosX(), (int) buttonSelector.getSelectedButton().getScreenPosY());
            }
        }
    }

    @Override
    public void mouseMoved(int x, int y) {
        if (buttonSelector != null) buttonSelector.mouseMoved(x, y);
    }

    @Override
    public void pointerPressed(int pointer, int x, int y) {
    }

    @Override
    public void handleSwipe(int swipeType, int pointer) {
    }

    @Override
    public void pointerDragged(int pointer, int x, int y) {
    }

    @Override
    public void pointerReleased(int pointer, int x, int y) {
        // The debug button adds 500 coins and consumes the tap, so the same tap cannot also hit a
        // skeleton box beneath it.
        if (addCoinBtn != null && addCoinBtn.containsPoint(x, y)) {
            ScoreManager.addTotalCoins(500, "test", "test");
            return;
        }

        // A tap only picks an action and starts a press animation; the real effect happens in
        // animationStateComplete when that animation ends.
        String area = collision.getCollidedBoundingBox(x, y);
        if (area.equals("resume_box")) {
            isSettingOn = false;
            leaderBoardOpen = false;
            isShopPanelOpen = false;
            actionOnAnimationComplete = ACTION_RESUME;
            animation.setAnimation(Constants.pauseAnimConstants.RESUME_PRESS, 1);
        } else if (area.equals("restart_box")) {
            isSettingOn = false;
            leaderBoardOpen = false;
            isShopPanelOpen = false;
            actionOnAnimationComplete = ACTION_RESTART;
            // The attempt counter rises on the tap, before the restart dialog is answered.
            ViewGameplay.levelStartedAttempt++;
            animation.setAnimation(Constants.pauseAnimConstants.RESTART_PRESS, 1);
        } else if (area.equals("exit_box")) {
            isSettingOn = false;
            leaderBoardOpen = false;
            isShopPanelOpen = false;
            actionOnAnimationComplete = ACTION_QUIT;
            animation.setAnimation(Constants.pauseAnimConstants.QUIT_PRESS, 1);
        } else if (area.equals("sound_box")) {
            // The animation played depends on the current state: with sound effects on,
            // SETTING_IDLE_SOUND_OFF plays, and the setting itself flips only when it completes.
            if (PlayerProfile.isSFXEnabled()) {
                animation.setAnimation(Constants.pauseAnimConstants.SETTING_IDLE_SOUND_OFF, 1);
            } else {
                animation.setAnimation(Constants.pauseAnimConstants.SETTING_IDLE_SOUND_ON, 1);
            }
        } else if (area.equals("music_box")) {
            if (PlayerProfile.isMusicEnabled()) {
                animation.setAnimation(Constants.pauseAnimConstants.SETTING_IDLE_MUSIC_OFF, 1);
            } else {
                animation.setAnimation(Constants.pauseAnimConstants.SETTING_IDLE_MUSIC_ON, 1);
            }
        } else if (area.equals("vibration_box")) {
            if (PlayerProfile.isVibrateEnabled) {
                animation.setAnimation(Constants.pauseAnimConstants.SETTING_IDLE_VIBRATION_OFF, 1);
            } else {
                animation.setAnimation(Constants.pauseAnimConstants.SETTING_IDLE_VIBRATION_ON, 1);
            }
        }

    }

    @Override
    public void userSelectionReceived(int requestCode, int selectedButtonIndex, String[] buttonNames) {
        // Request 2006 selects the cash-purchase exit and plays PAUSE_EXIT.
        if (requestCode == 2006) {
            actionOnAnimationComplete = ACTION_EXIT_TO_CASH_PURCHASE_SCREEN;
            animation.setAnimation(Constants.pauseAnimConstants.PAUSE_EXIT, 1);
        } else if (requestCode == ACTION_QUIT) {
            // Yes (index 0) sets exitAnimationCompleted, so updateScreen runs the quit branch; No
            // stores -999, so nothing runs.
            if (selectedButtonIndex == 0) {
                exitAnimationCompleted = true;
            } else {
                actionOnAnimationComplete = -999;
            }
        } else if (requestCode == ACTION_RESTART) {
            // A confirmed restart runs at once here rather than through onExitAnimComplete, and it
            // also disposes the bullet manager.
            if (selectedButtonIndex == 0) { //0- Yes 1-No
                if (PlayerProfile.getLives() <= 0) {
                    PlayerProfile.resetLives();
                }
                ViewGameplay.latestCheckPoint = null;
                ViewGameplay.restartLevel(false);
                if (!PlayerProfile.isProloguePlayed) {
                    PlayerProfile.resetXPRankAndCashTo0();
                }
                CustomBulletManager.getInstance().dispose();
            } else {
                actionOnAnimationComplete = -999;
            }
        } else if (requestCode == ACTION_BUY_LIFE) {
            if (selectedButtonIndex == 0) {
                // A life is bought for 100 under the InGame item id only while the shop's limit is
                // not reached; otherwise a message names the maximum count and the plural item
                // name.
                if (!InformationCenter.checkIfMaxLimitHasReached(StoreConstants.Gadgets.ID_LIFE))
                    ShopManagerV2.instantPurchase(StoreConstants.Gadgets.ID_LIFE + "InGame", 100, 0);
                else {
                    PlatformService.showMessageBox("Sorry.", "Maximum " + InformationCenter.getMaxNumberAllowed(StoreConstants.Gadgets.ID_LIFE + "InGame") + " "
                            + InformationCenter.getPluralDisplayName(StoreConstants.Gadgets.ID_LIFE + "InGame") + " allowed.");
                }
            }
        } else if (requestCode == ACTION_BUY_BULLETS) {
            if (selectedButtonIndex == 0) {
                // Bullets are bought without the limit check that lives get.
                ShopManagerV2.instantPurchase(StoreConstants.Gadgets.ID_BULLETS, 100, 1);
            }
        }


    }

    @Override
    public void userInputReceived(final String inputText) {
    }

    @Override
    public void onBackKey() {
        // The back key acts like the resume button, except while the countdown animation, compared
        // by hash code, is current.
        if (animation.currentAnimation != PlatformService.getHashCode("countdown")) {
            isSettingOn = false;
            leaderBoardOpen = false;
            isShopPanelOpen = false;
            actionOnAnimationComplete = ACTION_RESUME;
            animation.setAnimation(Constants.pauseAnimConstants.RESUME_PRESS, 1);
        }
    }

    @Override
    public void deallocate() {
        // Releases the stamina popup before the generic field disposal.
        if (popUpStamina != null)
            popUpStamina.deallocate();
        Deallocator.disposeFields(this, null, false);
    }

    @Override
    public void animationStateComplete(int trackIndex) {
        // trackIndex carries the id of the animation that finished, compared here against the
        // press and setting animation ids.
        if (trackIndex == Constants.pauseAnimConstants.RESUME_PRESS) {
            resumeGameplay();
        } else if (trackIndex == Constants.pauseAnimConstants.QUIT_PRESS) {
            // The dialog uses ACTION_QUIT as its request code so that userSelectionReceived can
            // route the answer; the idle animation is restored while the dialog shows.
            PlatformService.showOptionsDialog(ACTION_QUIT, "Quit?", "All your unsaved progress will be lost. Do you wish to quit?", new String[]{"Yes", "No"}, null, new boolean[]{false, true});
            setPauseIdleAnim();
        } else if (trackIndex == Constants.pauseAnimConstants.RESTART_PRESS) {
            PlatformService.showOptionsDialog(ACTION_RESTART, "Restart?", "All your unsaved progress will be lost. Do you wish to restart?",
                    new String[]{"Yes", "No"}, null, new boolean[]{false, true});
            setPauseIdleAnim();

        } else if (trackIndex == Constants.pauseAnimConstants.SETTING_IDLE_MUSIC_OFF || trackIndex == Constants.pauseAnimConstants.SETTING_IDLE_MUSIC_ON) {
            // Flips the saved flag, refreshes the icon at once, stops the current music and
            // returns to idle; the sound and vibration branches follow the same steps.
            PlayerProfile.enableMusic(!PlayerProfile.isMusicEnabled());
            setMusicAttachment();
            MusicManager.stopMusic();
            setPauseIdleAnim();
        } else if (trackIndex == Constants.pauseAnimConstants.SETTING_IDLE_SOUND_OFF || trackIndex == Constants.pauseAnimConstants.SETTING_IDLE_SOUND_ON) {
            PlayerProfile.enableSFX(!PlayerProfile.isSFXEnabled());
            setSoundttachment();
            SoundManager.stopAll();
            setPauseIdleAnim();
        } else if (trackIndex == Constants.pauseAnimConstants.SETTING_IDLE_VIBRATION_OFF || trackIndex == Constants.pauseAnimConstants.SETTING_IDLE_VIBRATION_ON) {
            PlayerProfile.enableVibration(!PlayerProfile.isVibrateEnabled);
            setVibrationAttachment();
            setPauseIdleAnim();
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

}
