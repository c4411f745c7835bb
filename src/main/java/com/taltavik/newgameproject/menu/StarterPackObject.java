/*
 * Shows a pop-up offer for one side pack. It picks the pack when built, plays that pack's skeleton
 * animation, and draws the pack's price and remaining time at two bones. update() grows the pop-up
 * from scale 0 toward 1. Once a close is requested, it shrinks the pop-up and hands control back
 * to the parent screen's map or daily-reward view. A tap on the skeleton's "boundingBox" buys the
 * pack; any other tap closes it, or first asks for confirmation when the offer is on its last
 * chance, with the answer arriving through onUserSelectionRecivec.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.DailyRewards;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;
import com.taltavik.newgameproject.shop.ActivePacksAndTimeInfo;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.newgameproject.shop.SidePacksManager;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import java.io.IOException;

public class StarterPackObject implements AnimationEventListener {

    /**
     * Animation IDs: each constant is the platform hash of an animation name, and
     * setAnimationAccordingToType maps a pack's comboPackID onto one of them.
     */
    public static final int CASH_CURRENCY_PACK = PlatformService.getHashCode("cashCurrencyPack");
    public static final int GOLD_CURRENCY_PACK = PlatformService.getHashCode("goldCurrencyPack");
    public static final int GOLD_SUPPLY_PACK = PlatformService.getHashCode("goldSupplyPack");
    public static final int CASH_SUPPLY_PACK = PlatformService.getHashCode("cashSupplyPack");

    public static final int KILLER_PACK = PlatformService.getHashCode("killerPack");
    public static final int WARRIOR_PACK = PlatformService.getHashCode("warriorPack");
    public static final int DESTRUCTION_PACK = PlatformService.getHashCode("destructionPack");
    public static final int ALIEN_PACK = PlatformService.getHashCode("alienPack");

    public static final int STARTER_PACK = PlatformService.getHashCode("starterPack");
    public static final int SUPER_SAVER_PACK = PlatformService.getHashCode("superSaverPack");
    public static final int SURVIVAL_PACK = PlatformService.getHashCode("survivalPack");
    public static final int UTILITY_PACK = PlatformService.getHashCode("utilityPack");
    public static final int HAMMER_PACK = PlatformService.getHashCode("hammerPack");
    public static final int SUPPLY_PACK = PlatformService.getHashCode("supplyPack");
    public static final int CHAMPIONS_PACK = PlatformService.getHashCode("championsPack");
    public static final int HUNTER_PACK = PlatformService.getHashCode("hunterPack");
    public static final int BIG_SAVER_PACK = PlatformService.getHashCode("bigSaverPack");

    public static final int TODAYS_DEAL_CASH_1 = PlatformService.getHashCode("todaysDeal_35000cash");
    public static final int TODAYS_DEAL_CASH_2 = PlatformService.getHashCode("todaysDeal_60000cash");
    public static final int TODAYS_DEAL_CASH_GOLD = PlatformService.getHashCode("todaysDeal_cash/gold");
    public static final int TODAYS_DEAL_GOLD_ONLY = PlatformService.getHashCode("todaysDeal_goldOnly");
    public static final int TODAYS_DEAL_GOLD_LIVES = PlatformService.getHashCode("todaysDeal_gold/lives");
    public static final int TODAYS_DEAL_UTILITY_ONLY = PlatformService.getHashCode("todaysDeal_utilityOnly");

    public static final int WEEKEND_DEAL_CASH_1 = PlatformService.getHashCode("weekendDeal_100000cash");
    public static final int WEEKEND_DEAL_CASH_GOLD = PlatformService.getHashCode("weekendDeal_cash/gold");
    public static final int WEEKEND_DEAL_GOLD_LIVES = PlatformService.getHashCode("weekendDeal_gold/lives");
    public static final int WEEKEND_DEAL_GOLD_UTILITY = PlatformService.getHashCode("weekendDeal_gold/utility");

    public static final int STARTER_PACK_INDIA = PlatformService.getHashCode("starterPack_india");
    public static final int SUPER_SAVER_PACK_INDIA = PlatformService.getHashCode("superSaverPack_india");
    public static final int HUNTER_PACK_INDIA = PlatformService.getHashCode("hunterPack_india");


    /**
     * Current and target scale of the skeleton's root bone; update() eases scale toward endScale,
     * so setting endScale to 1 opens the pop-up and 0 closes it.
     */
    public float scale;
    public float endScale;
    /**
     * False until the first update() plays the opening sound; it is reset when a close finishes,
     * so a reopened pop-up plays it again.
     */
    public boolean playSound;
    /**
     * Text scale for the string being drawn; paint() overwrites it before each of its two strings.
     */
    float scaleFont = 0.4f;
    GameFont gameFont;
    /**
     * Set while _deallocateClass runs, so a nested call back into it returns at once instead of
     * disposing the same objects twice.
     */
    boolean blockDeallocation = false;
    CollisionSpine collisionSpine;
    /**
     * The offer being shown: its comboPackID selects the animation and price, and its
     * eventToActivate drives the time text, the last-chance check and expiry.
     */
    public ActivePacksAndTimeInfo referingItem;
    SkeletonResources skeletonResources = new SkeletonResources("Images/GUI/starterPack", 0.5f);
    SpineSkeleton animation;
    /**
     * Set once a close is requested; update() waits for the shrink to finish before switching
     * screens.
     */
    private boolean setmapScreen;
    private GuiScreens screen;
    /**
     * Bones whose world positions anchor the centred remaining-time text and the price text.
     */
    Bone timebone;
    private Bone priceBone;

    public StarterPackObject(GuiScreens guiScreen) {
        animation = new SpineSkeleton(this, skeletonResources);
        animation.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight * 0.60f);
        // Collision shapes come from the skeleton, so tap tests follow its current pose.
        collisionSpine = new CollisionSpine(animation.skeleton);
        if (gameFont == null) {
            try {
                gameFont = new GameFont("fonts/levelSelectAreaFont/levelSelectAreaFont");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        screen = guiScreen;
        // Looked up once; paint() reads their world positions each frame.
        priceBone = animation.skeleton.findBone("bone3");
        timebone = animation.skeleton.findBone("time");

        // A pack in its last-chance phase takes priority over ordinary active packs; if neither
        // list has an entry, referingItem stays null and no animation is chosen.
        if (SidePacksManager.lastChancePacks.size() > 0) {
            referingItem = SidePacksManager.lastChancePacks.elementAt(0);
            setAnimationAccordingToType();
        } else if (SidePacksManager.activePacks.size() > 0) {
            referingItem = SidePacksManager.getFirstElemnt();
            if (referingItem != null)
                setAnimationAccordingToType();

        }
    }

    public void update() {
        if (!playSound) {
            playSound = true;
            SoundManager.play(380, false);
        }

        // Example: if the 0.1 factor moves scale a tenth of the way to endScale, closing from 1
        // gives 0.9, 0.81 and so on, reaching 0.1 or below after about 22 updates.
        scale = Utility.lerp(scale, endScale, 0.1f);
        // Once shrunk, the flags are reset and control goes back to the parent view; the return
        // skips updating the skeleton for this frame.
        if (setmapScreen && scale <= 0.1) {
            playSound = false;
            setmapScreen = false;
            // The daily reward screen is put over the map only when a reward is waiting and the
            // parent view's ID is 508; otherwise the main map screen is shown.
            if (DailyRewards.hasAwardToClaim && (screen.parentView.ID == 508)) {
                screen.parentView.setNonMapScreenOverMainMapScreen(new GuiScreenDailyReward(20000, null, screen.parentView));
            } else {
                screen.parentView.setMainGUIMapScreen();
            }

            return;
        }
        // Scaling the root bone scales the whole pop-up, including the bones that paint() uses to
        // place text.
        animation.skeleton.getRootBone().setScale(scale);
        animation.updateFrame();

        // Runs after updateFrame, so collision boxes match the pose drawn this frame.
        collisionSpine.update();
    }

    public void _deallocateClass() {
        if (blockDeallocation) return;
        blockDeallocation = true;
        // The owning screen is torn down as well, so neither it nor this object should be used
        // after the call.
        if (screen != null) screen._deallocateClass();

        screen = null;
        if (animation != null) animation.dispose();
        animation = null;
        if (collisionSpine != null) collisionSpine._deallocateClass();
        collisionSpine = null;
        if (skeletonResources != null) skeletonResources.dispose();
        skeletonResources = null;

        if (gameFont != null) gameFont.dispose();
        gameFont = null;
        priceBone = null;

        referingItem = null;
        timebone = null;


        blockDeallocation = false;
    }

    public static void _deallocateStatic() {

    }

    public void paint(PolygonSpriteBatch spriteBatch) {
        scaleFont = 0.5f;
        SpineSkeleton.paint(spriteBatch, animation.skeleton);
        // Price text is the IAP currency code plus the price InformationCenter gives for this
        // pack, using the same 100 and 2 arguments that pointerPress passes when buying.
        String price=(InformationCenter.getIAPCurrecyCode(referingItem.comboPackID)+" "+InformationCenter.getPrice(referingItem.comboPackID, 100, 2));
        // Centred on priceBone: the text is shifted left by half its scaled width and down by half
        // its scaled height; e.g. a 200-unit-wide string at scale 0.5 starts 50 units left of the
        // bone.
        gameFont.drawString(spriteBatch, price, priceBone.getWorldX() - scaleFont * gameFont.stringWidth(price) / 2, priceBone.getWorldY() - scaleFont * gameFont.stringHeight() / 2, scaleFont);

        scaleFont = 0.8f;
        // The remaining time is drawn larger, at scale 0.8, and centred the same way on the "time"
        // bone.
        String remainingTimeAvailableWord = SidePacksManager.getRemainingTimeAvailableWord(referingItem.eventToActivate);
        gameFont.drawString(spriteBatch, remainingTimeAvailableWord, timebone.getWorldX() - scaleFont * gameFont.stringWidth(remainingTimeAvailableWord) / 2, timebone.getWorldY() - scaleFont * gameFont.stringHeight() / 2, scaleFont);

    }

    @Override
    public void animationEventOfSkeleton(int i, float v, String s) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int i) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int i1) {

    }

    /**
     * Callback for the dialog opened in pointerPress; confirming removes the offer through
     * expirePack before the pop-up shrinks away, while any other answer leaves it open.
     */
    public void onUserSelectionRecivec(int index, int id) {
        // 2017 is the "last chance" dialog, option 0 is "Yes"
        if (id == 2017) {
            if (index == 0) {
                SidePacksManager.expirePack(referingItem.eventToActivate);
                setMapScreen();
            }
        }
    }

    public void pointerPress(int pointerId, int screenX, int screenY) {
        // Only a tap inside the skeleton box named "boundingBox" (compared without case) starts a
        // purchase, and the pop-up stays open after it.
        if (collisionSpine.getCollidedBoundingBox(screenX, screenY).equalsIgnoreCase("boundingBox")) {
            ShopManagerV2.purchaseWithBuildTime(referingItem.comboPackID, 100, 2);
        } else {
            // Outside taps close the pop-up, but a last-chance offer first asks the user, and the
            // close then waits for onUserSelectionRecivec.
            if (SidePacksManager.isLastChance(referingItem.eventToActivate)) {
                PlatformService.showOptionsDialog(2017, "LAST CHANCE", "This is the last chance to receive this offer. \n Are you sure you want to turn it down?", new String[]{"Yes", "No"});
            } else {
                setMapScreen();
            }

        }
    }

    /**
     * Starts the shrink; update() switches screens once scale has fallen to 0.1 or below.
     */
    private void setMapScreen() {
        endScale = 0;
        setmapScreen = true;
    }

    /**
     * Resets scale to 0 and the target to 1 so the pop-up grows in again, then starts the
     * animation whose constant matches comboPackID.
     */
    public void setAnimationAccordingToType() {
        scale = 0;
        endScale = 1;
        // Stays 0 when comboPackID matches none of the IDs below; the first equal string wins, and
        // several IDs share one animation, e.g. "pack60PercentOff" and "pack70PercentOff" both
        // give STARTER_PACK.
        int selectedAnimation = 0;
        if (referingItem.comboPackID.equals("pack60PercentOff"))
            selectedAnimation = STARTER_PACK;
        else if (referingItem.comboPackID.equals("killerPackSticker"))
            selectedAnimation = KILLER_PACK;
        else if (referingItem.comboPackID.equals("pack70PercentOff"))
            selectedAnimation = STARTER_PACK;
        else if (referingItem.comboPackID.equals("pack70PercentOffIndia"))
            selectedAnimation = STARTER_PACK_INDIA;
        else if (referingItem.comboPackID.equals("superSaverPack"))
            selectedAnimation = SUPER_SAVER_PACK;
        else if (referingItem.comboPackID.equals("supplyPack"))
            selectedAnimation = SUPPLY_PACK;
        else if (referingItem.comboPackID.equals("superSaverPackIndia"))
            selectedAnimation = SUPER_SAVER_PACK_INDIA;
        else if (referingItem.comboPackID.equals("championsPacks"))
            selectedAnimation = CHAMPIONS_PACK;
        else if (referingItem.comboPackID.equals("hunterPack"))
            selectedAnimation = HUNTER_PACK;
        else if (referingItem.comboPackID.equals("hammerPack"))
            selectedAnimation = HAMMER_PACK;
        else if (referingItem.comboPackID.equals("hunterPackIndia"))
            selectedAnimation = HUNTER_PACK_INDIA;
        else if (referingItem.comboPackID.equals("bigSaverPack"))
            selectedAnimation = BIG_SAVER_PACK;
        else if (referingItem.comboPackID.equals("ultraPackSticker"))
            selectedAnimation = WARRIOR_PACK;
        else if (referingItem.comboPackID.equals("survivalPack"))
            selectedAnimation = SURVIVAL_PACK;
        else if (referingItem.comboPackID.equals("utility"))
            selectedAnimation = UTILITY_PACK;
        else if (referingItem.comboPackID.equals("alien"))
            selectedAnimation = ALIEN_PACK;
        else if (referingItem.comboPackID.equals("cashComboPack"))
            selectedAnimation = CASH_CURRENCY_PACK;
        else if (referingItem.comboPackID.equals("goldComboPack"))
            selectedAnimation = GOLD_CURRENCY_PACK;
        else if (referingItem.comboPackID.equals("goldSupply"))
            selectedAnimation = GOLD_SUPPLY_PACK;
        else if (referingItem.comboPackID.equals("cashSupply"))
            selectedAnimation = CASH_SUPPLY_PACK;
        else if (referingItem.comboPackID.equals("destructionPack"))
            selectedAnimation = DESTRUCTION_PACK;
        else if (referingItem.comboPackID.equals("cashDailyDeal1"))
            selectedAnimation = TODAYS_DEAL_CASH_2;
        else if (referingItem.comboPackID.equals("cashDailyDeal2"))
            selectedAnimation = TODAYS_DEAL_CASH_1;
        else if (referingItem.comboPackID.equals("goldDailyDeal1"))
            selectedAnimation = TODAYS_DEAL_GOLD_ONLY;
        else if (referingItem.comboPackID.equals("goldDailyDeal2"))
            selectedAnimation = TODAYS_DEAL_GOLD_LIVES;
        else if (referingItem.comboPackID.equals("utilityDailyDeal1"))
            selectedAnimation = TODAYS_DEAL_UTILITY_ONLY;
        else if (referingItem.comboPackID.equals("goldCashDailyDeal1"))
            selectedAnimation = TODAYS_DEAL_CASH_GOLD;
        else if (referingItem.comboPackID.equals("weekCashDeal"))
            selectedAnimation = WEEKEND_DEAL_CASH_1;
        else if (referingItem.comboPackID.equals("weekGoldCashDeal"))
            selectedAnimation = WEEKEND_DEAL_CASH_GOLD;
        else if (referingItem.comboPackID.equals("weekGoldDeal"))
            selectedAnimation = WEEKEND_DEAL_GOLD_LIVES;
        else if (referingItem.comboPackID.equals("weekgoldUtilityDeal"))
            selectedAnimation = WEEKEND_DEAL_GOLD_UTILITY;

        animation.setAnimation(selectedAnimation, true);
    }

    /**
     * Hands the object's fields to Deallocator; this is separate from _deallocateClass, which
     * releases them one by one.
     */
    public void deallocate() {
        Deallocator.disposeFields(this, null, false);
    }
}
