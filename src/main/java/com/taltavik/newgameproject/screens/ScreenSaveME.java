/*
 * Runs the "save me" offer shown after the player dies, letting them revive by paying coins, by
 * watching a rewarded ad, or by declining. The screen animates a Spine skeleton whose bounding
 * boxes act as buttons through a CollisionSpine hit-test and a ButtonSelector. A second skeleton
 * plays a countdown timer. A press only starts a "pressed" animation, and the real action runs in
 * animationStateComplete once that animation ends. Reviving goes through respwanPlayer, while
 * timing out or declining sends play to the game over screen.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.menu.SelectableButton;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.shop.PendingItemListener;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputToGameMapper;

public class ScreenSaveME extends Screen implements AdEventListener, PendingItemListener {

    /**
     * Animation ids are hashes of the Spine animation names, so they can be compared directly with
     * spineSkeleton.currentAnimation and with the animType passed to animationStateComplete.
     */
    public static final int ANIM_IDLE = PlatformService.getHashCode("idle");
    public static final int ANIM_ENTER = PlatformService.getHashCode("idle01");
    public static final int ANIM_FRUIT_PRESSED = PlatformService.getHashCode("fruits");
    public static final int ANIM_VIDEO_PRESSED = PlatformService.getHashCode("video");
    public static final int ANIM_SAVE_ME = PlatformService.getHashCode("saveMeIdle");
    public static final int ANIM_CANCELLED = PlatformService.getHashCode("backPress");

    /**
     * Variants prefixed with "_" belong to the ad-free layout and are used whenever showAd is
     * false.
     */
    public static final int NO_AD_BACK_PRESS = PlatformService.getHashCode("_backPress");
    public static final int NO_AD_FRUITS = PlatformService.getHashCode("_fruits");
    public static final int NO_AD_IDLE = PlatformService.getHashCode("_idle");
    public static final int NO_AD_IDLE_0_1 = PlatformService.getHashCode("_idle01");



    private static int SAVE_ME_AMOUNT = 8;
    /**
     * Shared by every instance through setSaveMeCost, and used both for the price label and for
     * the amount charged in onCostPressed.
     */
    private static int saveMeCostForLevel = 100;
    Bone bone;

    public static int saveMeUsedTimes;
    private boolean gameOver;
    boolean showAd;
    float remainingTimeInPercent;
    /**
     * Starts as the shared ColorRGBA.Green constant, and enter replaces it with a private copy;
     * _deallocateClass relies on this to avoid freeing the shared constant.
     */
    ColorRGBA current = ColorRGBA.Green;

    public SkeletonResources saveMeAnim;
    public SkeletonResources timerSkeletonResources;
    public CollisionSpine collisionSpine;
    public SpineSkeleton spineSkeleton;
    public SpineSkeleton timer;
    Slot goldSolt;

    /**
     * Guards _deallocateClass against running again while a deallocation is already in progress.
     */
    boolean blockDeallocation = false;
    /**
     * Loads both skeletons, then places the offer at the screen centre and the timer at 10% of the
     * screen height. The CollisionSpine is built from the main skeleton, so its boxes follow that
     * skeleton's pose.
     */
    public ScreenSaveME(int id, GameView v) {
        super(id, v);
        saveMeAnim = new SkeletonResources("Images/GUI/SaveMe", 1f);
        timerSkeletonResources = new SkeletonResources("Images/GUI/saveMeTimer", 1f);
        spineSkeleton = new SpineSkeleton(this, saveMeAnim);
        timer = new SpineSkeleton(this, timerSkeletonResources);
        collisionSpine = new CollisionSpine(spineSkeleton.skeleton);
        spineSkeleton.setAnimation(ANIM_SAVE_ME, 1);
        spineSkeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        timer.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight * .1f);
        timer.setAnimation("timer", 1);
        goldSolt =  spineSkeleton.skeleton.findSlot("candy");
    }
    /**
     * Sets the price for every later offer, since the field is static.
     */
    public static void setSaveMeCost(int cost) {
        saveMeCostForLevel = cost;
    }

    @Override
    public void initScreen() {

    }

    @Override
    public void updateScreen() {

        // The flag is set in animationStateComplete when the cancel animation ends, and it is
        // acted on here, one frame later. The early return skips updating a screen that is being
        // replaced.
        if (gameOver) {
            ViewGameplay.getInstance().setGameOverScreen();
            gameOver = false;
            return;
        }

        if (buttonSelector != null) {
            buttonSelector.update();
        }
        // The skeleton is posed before collisionSpine.update, so the hit boxes match the frame
        // that is drawn.
        timer.updateFrame();
        spineSkeleton.updateFrame();
        collisionSpine.update();

        boolean isPaid = Game.isPaid;
    }

    @Override
    public void paintScreen(PolygonSpriteBatch polygonSpriteBatch) {
        PolygonMap.getInstance().paint(polygonSpriteBatch);
    }

    @Override
    public void paintScreenGUI(PolygonSpriteBatch pg) {
        // Draws a translucent black overlay (alpha 210) starting 150 pixels below the screen and
        // extending 300 pixels past its height, so it covers 150 beyond both the top and the
        // bottom edge.
        Bitmap.fillColor(pg, 0, -300 / 2, GameManager.screenWidth, GameManager.screenHeight + 300, 0, 0, 0, 210);
        SpineSkeleton.paint(pg, spineSkeleton.skeleton);
        SpineSkeleton.paint(pg, timer.skeleton);
        collisionSpine.paint(pg, Point.Zero);

        // The price is drawn at bone3's world position only outside the enter, save-me and cancel
        // animations, which suggests the price slot is not on screen during those. In ad mode the
        // text is shifted 10 pixels left instead of being centred.
        if (showAd && bone != null && spineSkeleton.currentAnimation != ANIM_SAVE_ME && spineSkeleton.currentAnimation != ANIM_ENTER && spineSkeleton.currentAnimation != ANIM_CANCELLED) {
            GuiViewAssetCacher.gameFont.drawString(pg, saveMeCostForLevel + "", bone.getWorldX() - 10, bone.getWorldY() - GuiViewAssetCacher.gameFont.stringHeight() + 5, 2);
        } else if (!showAd && bone != null && spineSkeleton.currentAnimation != ANIM_SAVE_ME && spineSkeleton.currentAnimation != NO_AD_IDLE_0_1 && spineSkeleton.currentAnimation != NO_AD_BACK_PRESS) {
            if (SAVE_ME_AMOUNT == 0) {
                GuiViewAssetCacher.gameFont.drawString(pg, " FREE ", bone.getWorldX() - GuiViewAssetCacher.gameFont.stringWidth(" FREE ") / 2, bone.getWorldY() - GuiViewAssetCacher.gameFont.stringHeight() / 2, 2);
            } else {
                if (Game.isPaid) {
                    // Centring uses the width of "100" rather than of the real price, so any price
                    // is centred as if it had three digits.
                    GuiViewAssetCacher.gameFont.drawString(pg, saveMeCostForLevel + "", bone.getWorldX() - GuiViewAssetCacher.gameFont.stringWidth("100") / 2f, bone.getWorldY() - GuiViewAssetCacher.gameFont.stringHeight(), 2);
                } else {
                    GuiViewAssetCacher.gameFont.drawString(pg, saveMeCostForLevel + "", bone.getWorldX() - GuiViewAssetCacher.gameFont.stringWidth("100") / 2, bone.getWorldY() - GuiViewAssetCacher.gameFont.stringHeight() / 2, 2);
                }
            }
        }
        if (buttonSelector != null) {
            buttonSelector.paint(pg);
        }
        collisionSpine.paint(pg, Point.Zero);
    }

    @Override
    public void _deallocateClass() {
        // The counter is reset even when the guard below makes this call return early.
        saveMeUsedTimes = 0;

        // The flag is raised before the disposal steps and cleared after super._deallocateClass,
        // so a nested call returns early instead of disposing fields that are already being
        // released.
        if (blockDeallocation == true)
            return;
        blockDeallocation = true;
        saveMeUsedTimes = 0;
        if (saveMeAnim != null) {
            saveMeAnim.dispose();
        }
        saveMeAnim = null;

        if (timerSkeletonResources != null) {
            timerSkeletonResources.dispose();
        }
        timerSkeletonResources = null;

        if (collisionSpine != null) {
            collisionSpine._deallocateClass();
        }
        collisionSpine = null;

        if (spineSkeleton != null) {
            spineSkeleton.dispose();
        }
        spineSkeleton = null;

        if (timer != null) {
            timer.dispose();
        }
        timer = null;

        bone = null;

        // Only a private copy is freed; the shared Green constant must stay usable by other code.
        if (current != null && current != ColorRGBA.Green) {
            current._deallocateClass();
        }
        current = null;

        super._deallocateClass();
        blockDeallocation = false;
    }
    /**
     * Maps the fraction of time left to a colour: 0.70 and above gives green, 0.35 up to but not
     * including 0.70 gives yellow, and anything lower gives red. For example, 0.5 gives yellow and
     * exactly 0.70 gives green.
     */
    public ColorRGBA getColorAccordingToRemaingTime(float remaingTimeInPercent) {
        if (remaingTimeInPercent >= 0.70f) {
            return ColorRGBA.Green;
        }
        if (remaingTimeInPercent >= 0.35f) {
            return ColorRGBA.Yellow;
        }
        return ColorRGBA.Red;
    }
    @Override
    public void enter() {
        InputToGameMapper.setGUIMode(true);
        // bone3 anchors the price label drawn in paintScreenGUI.
        bone = spineSkeleton.skeleton.findBone("bone3");
        SoundManager.stopAll();
        // Ads are offered only when the game is neither paid nor premium, and this choice selects
        // which animation set is used everywhere.
        if (Game.isPaid == false && Game.isPremium == false) {
            showAd = true;
        } else {
            showAd = false;
        }
        timer.setAnimation("timer", 1);
        if (showAd) {
            spineSkeleton.setAnimation(ANIM_IDLE, -1);
        } else {
            spineSkeleton.setAnimation(NO_AD_IDLE, -1);
        }
        // Two skeleton and collision updates place the bounding boxes before addButton_alt reads
        // them to build the buttons.
        spineSkeleton.updateFrame();
        spineSkeleton.updateFrame();
        collisionSpine.update();
        collisionSpine.update();
        current = new ColorRGBA(ColorRGBA.Green);
        boolean isPaid = Game.isPaid;
        buttonSelector = new ButtonSelector();
        buttonSelector.addButton_alt(collisionSpine);
        // Paid builds have no ad button, so freeAd is removed, the back box is moved by 50, and
        // cost is preselected for key navigation.
        if (Game.isPaid) {
            buttonSelector.removeBtn("freeAd");
            SelectableButton sb = buttonSelector.getButtonByName("back");
            if (sb != null) {
                BoundingBoxAttachment boundingBoxAttachment = (BoundingBoxAttachment) sb;
                boundingBoxAttachment.setOffsetY(50);
            }
            buttonSelector.forceSetSelectableButton("cost");
        }
    }
    @Override
    public void onBackKey() {

    }

    @Override
    public void handleSwipe(int i, int i1) {

    }

    @Override
    public void userInputReceived(String input) {

    }

    @Override
    public void keyPressed(int keyCode) {
        if (buttonSelector != null) {
            buttonSelector.keyPressed(keyCode);
            // 118 is the action key: press the selected button
            if (keyCode == 118 && buttonSelector.getSelectedButton() != null) {
                // Keyboard activation reuses the pointer path by pressing at the selected button's
                // screen position, so the same bounding-box hit-test decides the action.
                pointerPressed(0, (int)buttonSelector.getSelectedButton().getScreenPosX(), (int)buttonSelector.getSelectedButton().getScreenPosY());
            }
        }
    }

    @Override
    public void keyReleased(int keyCode) {
        if (buttonSelector != null) {
            buttonSelector.keyReleased(keyCode);
            if (keyCode == 118 && buttonSelector.getSelectedButton() != null) {
                // Mirrors keyPressed so that a key press and release reach the screen as a pointer
                // press and release.
                pointerReleased(0, (int)buttonSelector.getSelectedButton().getScreenPosX(), (int)buttonSelector.getSelectedButton().getScreenPosY());
            }
        }
    }

    @Override
    public void keyRepeated(int i) {

    }

    @Override
    public void mouseMoved(int i, int i1) {
        if (buttonSelector != null) {
            buttonSelector.mouseMoved(i, i1);
        }
    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {
        // Only starts the matching press animation; the purchase, ad or cancel happens in
        // animationStateComplete after it finishes. Names other than the three listed leave the
        // screen unchanged.
        String boundingBoxName = collisionSpine.getCollidedBoundingBox(x, y);
        if (boundingBoxName.equals("freeAd")) {
            spineSkeleton.setAnimation(ANIM_VIDEO_PRESSED, 1);
        } else if (boundingBoxName.equals("cost")) {
            if (showAd)
                spineSkeleton.setAnimation(ANIM_FRUIT_PRESSED, 1);
            else
                spineSkeleton.setAnimation(NO_AD_FRUITS, 1);
        } else if (boundingBoxName.equals("back")) {
            if (showAd)
                spineSkeleton.setAnimation(ANIM_CANCELLED, 1);
            else
                spineSkeleton.setAnimation(NO_AD_BACK_PRESS, 1);
        }
    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {

    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void exit() {
    }

    private void onAdPressed() {
        // The screen passes itself as the listener, so a granted reward arrives in rewardUserEvent
        // and revives the player.
        Game.showAd("saveMeAd", this, "SaveMe");
    }

    private void onCostPressed() {
        int coinBalance = ScoreManager.getTotalCoins();
        // With enough coins, the price is deducted and the player revived at once. Otherwise a
        // pending "saveMe" item is registered with this screen as listener before the
        // insufficient-credits dialogue opens, so a later pack purchase can complete the revive.
        // For example, with 80 coins and a price of 100, the dialogue opens and nothing is
        // charged.
        if (coinBalance >= saveMeCostForLevel) {

            ScoreManager.reduceTotalCoins(saveMeCostForLevel, "saveMe", LevelInfo.getCurrentLevel().getDisplayName());
            respwanPlayer();

        } else {
            ShopManagerV2.setPendingItemListener("saveMe", saveMeCostForLevel, this);
            ShopManagerV2.showInsufficientCreditsDialogue(0, saveMeCostForLevel);
        }
    }

    @Override
    public void animationStateComplete(int animType) {
        // The timer animation ending means the offer expired, and this path switches to game over
        // directly rather than through the gameOver flag.
        if (animType == PlatformService.getHashCode("timer")) {
            buttonSelector.deselectPrevButton();
            ViewGameplay.getInstance().setGameOverScreen();
        } else if (animType == ANIM_ENTER) {
            spineSkeleton.setAnimation(ANIM_IDLE, -1);
        } else if (animType == NO_AD_IDLE_0_1) {
            spineSkeleton.setAnimation(NO_AD_IDLE, -1);
        } else if (animType == ANIM_FRUIT_PRESSED || animType == NO_AD_FRUITS) {
            // After the purchase attempt, the enter animation is replayed, and its completion
            // returns the skeleton to its idle loop. This keeps the offer usable if the purchase
            // did not revive the player.
            onCostPressed();
            if (showAd)
                spineSkeleton.setAnimation(ANIM_ENTER, 1);
            else
                spineSkeleton.setAnimation(NO_AD_IDLE_0_1, 1);

        } else if (animType == ANIM_VIDEO_PRESSED) {
            onAdPressed();
            if (showAd)
                spineSkeleton.setAnimation(ANIM_ENTER, 1);
            else
                spineSkeleton.setAnimation(NO_AD_IDLE_0_1, 1);

        } else if (animType == ANIM_CANCELLED || animType == NO_AD_BACK_PRESS) {
            buttonSelector.deselectPrevButton();
            gameOver = true;
        }
    }

    @Override
    public void deallocate() {
        saveMeUsedTimes = 0;
        // Resets the use counter and hands field disposal to Deallocator.
        Deallocator.disposeFields(this, null, false);
    }
    @Override
    public void rewardUserEvent() {
        respwanPlayer();
    }
    /**
     * Turns GUI input mode off, hides every player, and updates each player's animation frame so
     * the hidden state applies at once. It then grants one extra life and clears the gameplay
     * screen, which returns control to play.
     */
    private void respwanPlayer() {

        InputToGameMapper.setGUIMode(false);
        Iterator<Player> c = ViewGameplay.playerQuery.getAllPlayers().getIterator();

        while (c.moveNext()) {
            Player p = c.currentElement();
            p.hide = true;
            p.animation.updateFrame();
        }
        PlayerProfile.addPlayerLife(1);
        ViewGameplay.setScreen(null);
    }

    @Override
    public void onItemPurchase(String itemId) {

    }

    @Override
    public void onCreditPackPurchased(String packId) {
        // Buying a credit pack from the insufficient-credits dialogue removes ads and revives the
        // player.
        Game.removeAds();
        respwanPlayer();
    }

    @Override
    public void userSelectionReceived(int stringId, int selectedIndex, String[] options) {

    }

    @Override
    public void shownEvent() {

    }

    @Override
    public void noAdDownloadedEvent() {

    }

    @Override
    public void noInternetEvent() {

    }


    public static void _deallocateStatic() {

    }

}
