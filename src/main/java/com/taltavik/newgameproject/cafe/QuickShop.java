/*
 * Runs the in-level booster shop as static state that onLevelLaunch builds and deallocate drops.
 * Each frame, update moves the shop skeleton and its hit boxes onto the HUD shop anchor, and paint
 * draws the dim overlay, coin count, badge and, while open, the items. Taps reach pointerReleased,
 * which toggles the shop on its booster box, passes taps to items while open and closes it on any
 * other tap. onPressComplete leads to checkCostAndActivate, which spends stored stock before coins
 * and then activates the booster.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.hud.HUDPlayerInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class QuickShop {

    /**
     * Hashed animation names, compared against the ints the animation listener receives.
     */
    public static int ANIM_BOOSTER_IDLE = PlatformService.getHashCode("idle");
    public static int ANIM_BOOSTER_PRESS = PlatformService.getHashCode("press");

    /**
     * Type hashes are the keys every lookup in boosterArrayList matches against typeHash.
     */
    public static int FAST_COOK = PlatformService.getHashCode("fastCook");
    public static int DOUBLE_WAIT_TIME = PlatformService.getHashCode("doubleWaitTime");
    public static int PLAYER_4_FOODS = PlatformService.getHashCode("player4Food");
    public static int COIN_PANEL = PlatformService.getHashCode("coinPanel");

    public static String FAST_COOK_STRING = "fastCook";
    public static String DOUBLE_WAIT_TIME_STRING = "doubleWaitTime";
    public static String PLAYER_4_FOODS_STRING = "player4Food";
    public static String COIN_PANEL_STRING = "coinPanel";

    /**
     * Set in onLevelLaunch; when false, update, paint and pointerReleased all do nothing.
     */
    public static boolean showBooster;
    private static Point cafeCoinPanelPosition;
    /**
     * Cost text for the not-enough-money effect, filled in by checkCostAndActivate.
     */
    private static String coinsStr;

    /**
     * Null before onLevelLaunch and after deallocate; update, paint and isBoosterActive check for
     * that, the other loops assume a launched level.
     */
    private static ArrayList<QuickShopItem> boosterArrayList;

    private static Bone notEnoughCoinBone;
    /**
     * Raised when a purchase fails without a dynamic shop screen; cleared on open, on close or
     * when the NOT_ENOUGH_MONEY animation completes.
     */
    private static boolean showNotMoneyVFX = false;

    private static SpineSkeleton notEnoughMoneySpine;
    private static Bone coinBone;
    private static Bone coinPanelBone;
    private static CollisionSpine collisionSpine;
    private static SpineSkeleton spineSkeleton;
    private static boolean isOpen;

    private static boolean shouldShowNotification;


    /**
     * Recomputes the same hashes as the field initialisers, so they can be set again without
     * reloading the class.
     */
    public static void initStatics() {
        ANIM_BOOSTER_IDLE = PlatformService.getHashCode("idle");
        ANIM_BOOSTER_PRESS = PlatformService.getHashCode("press");

        FAST_COOK = PlatformService.getHashCode("fastCook");
        DOUBLE_WAIT_TIME = PlatformService.getHashCode("doubleWaitTime");
        PLAYER_4_FOODS = PlatformService.getHashCode("player4Food");
        COIN_PANEL = PlatformService.getHashCode("coinPanel");
    }


    public static void onLevelLaunch() {
        // Must run first, because quickShopRes is read on the next line.
        BitmapCacher.loadQuickShop();
        spineSkeleton = new SpineSkeleton(getAnimationEventListener(), BitmapCacher.quickShopRes);
        coinBone = spineSkeleton.skeleton.findBone("coin2");
        collisionSpine = new CollisionSpine(spineSkeleton.skeleton);
        spineSkeleton.setAnimation(ANIM_BOOSTER_IDLE, -1);

        isOpen = false;
        boosterArrayList = new ArrayList<QuickShopItem>();


        Debug.print("Quickshop: FAST_COOK");
        // The three fixed boosters come first, and lookups by typeHash return the first match.
        boosterArrayList.addElement(new QuickShopItem(FAST_COOK, spineSkeleton.skeleton.findBone("1")));
        Debug.print("Quickshop: DOUBLE_WAIT_TIME");
        boosterArrayList.addElement(new QuickShopItem(DOUBLE_WAIT_TIME, spineSkeleton.skeleton.findBone("2")));
        Debug.print("Quickshop: PLAYER_4_FOODS");
        boosterArrayList.addElement(new QuickShopItem(PLAYER_4_FOODS, spineSkeleton.skeleton.findBone("3")));

        // level boosters go to the numbered bones after the three fixed ones
        ArrayList<CafeFoodContainer> foodsLoadFromLevel = CafeFoodContainer.getBoostersFromLevel();
        for (int i = 0; i < foodsLoadFromLevel.size(); i++) {
            CafeFoodContainer cafeFoodContainer = foodsLoadFromLevel.elementAt(i);
            // For example, the second level booster (i = 1) is bound to bone "5".
            QuickShopItem quickShopItem = new QuickShopItem(cafeFoodContainer, spineSkeleton.skeleton.findBone("" + (i + 4)));
            boosterArrayList.addElement(quickShopItem);
        }


        // Only a starting value: once showBooster holds, update recomputes it every frame.
        shouldShowNotification = LevelInfo.getCurrentLevel().getID() == 0;

        // Any level ID of zero or more shows the shop; a negative ID hides it entirely.
        showBooster = LevelInfo.getCurrentLevel().getID() >= 0;

        // paintTotalCoins overwrites this from the skeleton position before drawing, so these
        // numbers are only a starting value.
        cafeCoinPanelPosition = new Point(100, 50);


        notEnoughMoneySpine = new SpineSkeleton(getAnimationEventListener(), BitmapCacher.VFXResource);
        notEnoughCoinBone = notEnoughMoneySpine.skeleton.findBone("coin");

    }


    public static void update() {
        if (boosterArrayList == null) {
            return;
        }
        if (!showBooster) {
            return;
        }
        // The badge shows when the player can afford the cheapest inactive booster and at least
        // one booster is still inactive.
        shouldShowNotification = !coinsTooLess() && !allPurchased();
        for (int i = 0; i < boosterArrayList.size(); i++) {
            boosterArrayList.elementAt(i).update();
        }
        // Following the HUD shop anchor every frame keeps the skeleton and its hit boxes over the
        // HUD button.
        float x = HUDManager.shop.getWorldX();
        float y = HUDManager.shop.getWorldY();

        spineSkeleton.skeleton.setX(x);
        spineSkeleton.skeleton.setY(y);

        spineSkeleton.updateFrame();
        // Runs after updateFrame so the bounding boxes match the pose just computed.
        collisionSpine.update();

        // Centre and scale are reapplied every frame, so the effect stays mid-screen at 0.65
        // scale.
        notEnoughMoneySpine.skeleton.setX(GameManager.screenWidth / 2);
        notEnoughMoneySpine.skeleton.setY(GameManager.screenHeight / 2);
        notEnoughMoneySpine.skeleton.getRootBone().setScale(0.65f);
        notEnoughMoneySpine.updateFrame();
    }

    /**
     * Returns true when the tap was consumed; the booster box is checked first, then item hits,
     * then any other tap while open just closes the shop.
     */
    public static boolean pointerReleased(float x, float y) {
        if (!showBooster) {
            return false;
        }

        String boxName = collisionSpine.getCollidedBoundingBox(x, y);

        if (boxName.equals("booster_box")) {

            // The press animation plays on every box tap; the listener switches back to looping
            // idle when it completes.
            spineSkeleton.setAnimation(ANIM_BOOSTER_PRESS, false);

            if (isOpen()) {
                closeQuickShop();
                return true;
            } else {
                // Clears any leftover not-enough-money effect before the items open.
                showNotMoneyVFX = false;

                isOpen = true;
                for (int i = 0; i < boosterArrayList.size(); i++) {
                    boosterArrayList.elementAt(i).open();
                }

                return true;
            }
        }

        if (isOpen()) {
            for (int i = 0; i < boosterArrayList.size(); i++) {

                QuickShopItem quickShopItem = boosterArrayList.elementAt(i);
                // Only the first item whose hit test passes gets the tap.
                if (quickShopItem.isClicked(x, y)) {
                    quickShopItem.onClick();
                    return true;
                }


            }
        }

        // A tap that hits neither the box nor an item closes an open shop and still counts as
        // consumed.
        if (isOpen()) {
            closeQuickShop();
            return true;
        }
        return false;
    }

    private static void closeQuickShop() {
        isOpen = false;
        showNotMoneyVFX = false;

        for (int i = 0; i < boosterArrayList.size(); i++) {
            boosterArrayList.elementAt(i).close();
        }
    }


    /**
     * Tries in order: refuse an already active booster, use stored stock, pay coins, show the
     * platform's insufficient-funds dialogue, else show the not-enough-money effect. For example,
     * cost 50, 30 coins, no stock and no dynamic shop screen play sound 152 and show "50". An
     * unknown hash returns false with no feedback.
     */
    private static boolean checkCostAndActivate(int typeHash) {
        if (isBoosterActive(typeHash)) {
            SoundManager.play(152, false);
            return false;
        }
        QuickShopItem quickShopItem = getQuickShopItem(typeHash);
        if (quickShopItem != null) {
            if (quickShopItem.amountInStorage > 0) {
                quickShopItem.reduceAmountInStorage();
                SoundManager.play(153, false);
                activateBooster(typeHash);
                // Reapplies the tick to every active item, not only the one just bought.
                setTickSlot();
                closeQuickShop();
                return true;
            } else if (quickShopItem.cost <= ScoreManager.getTotalCoins()) {
                // The spend is labelled "quickShop_" plus the booster's type string, along with
                // the level's display name.
                ScoreManager.reduceTotalCoins(quickShopItem.cost, "quickShop_" + getBoosterName(typeHash), LevelInfo.getCurrentLevel().getDisplayName());
                SoundManager.play(153, false);
                activateBooster(typeHash);
                setTickSlot();
                closeQuickShop();
                return true;
            } else if (Game.hasDynamicShopScreen) {
                PlatformService.showInsufficientDialogue("quickShop_" + quickShopItem.type);
                return false;

            } else {
                SoundManager.play(152, false);
                showNotMoneyVFX = true;

                // Shows the item's price, not the player's balance.
                coinsStr = quickShopItem.cost + "";
                notEnoughMoneySpine.setAnimation(VFX.NOT_ENOUGH_MONEY, false);
            }
        }

        return false;
    }

    /**
     * Returns "" when no item matches, which makes the spend label plain "quickShop_".
     */
    private static String getBoosterName(int typeHash) {
        for (int i = 0; i < boosterArrayList.size(); i++) {
            QuickShopItem quickShopItem = boosterArrayList.elementAt(i);
            if (typeHash == quickShopItem.typeHash) {
                return quickShopItem.type;
            }
        }

        return "";
    }

    /**
     * Activates only the first item with this hash, with no cost or stock check.
     */
    public static void activateBooster(int typeHash) {
        for (int i = 0; i < boosterArrayList.size(); i++) {
            QuickShopItem quickShopItem = boosterArrayList.elementAt(i);
            if (typeHash == quickShopItem.typeHash) {
                quickShopItem.activate(false);
                return;
            }
        }
    }

    public static void setTickSlot() {
        for (int i = 0; i < boosterArrayList.size(); i++) {
            QuickShopItem quickShopItem = boosterArrayList.elementAt(i);
            if (quickShopItem.isActive()) {
                quickShopItem.setTickAttachment();
            }
        }
    }

    /**
     * Returns -1 when no item has this hash.
     */
    private static int getCost(int typeHash) {
        for (int i = 0; i < boosterArrayList.size(); i++) {
            QuickShopItem quickShopItem = boosterArrayList.elementAt(i);
            if (typeHash == quickShopItem.typeHash) {
                return quickShopItem.cost;
            }
        }
        return -1;
    }

    private static QuickShopItem getQuickShopItem(int typeHash) {
        for (int i = 0; i < boosterArrayList.size(); i++) {
            QuickShopItem quickShopItem = boosterArrayList.elementAt(i);
            if (typeHash == quickShopItem.typeHash) {
                return quickShopItem;
            }
        }
        return null;
    }


    /**
     * Finds the lowest cost among inactive items; with 30 coins and inactive costs 40 and 25 the
     * result is false. If every item is active, costTemp stays at Integer.MAX_VALUE and the result
     * is true.
     */
    private static boolean coinsTooLess() {
        int costTemp = Integer.MAX_VALUE;
        for (int i = 0; i < boosterArrayList.size(); i++) {
            QuickShopItem quickShopItem = boosterArrayList.elementAt(i);
            if (!quickShopItem.isActive() && costTemp > quickShopItem.cost) {
                costTemp = quickShopItem.cost;
            }

        }
        return (ScoreManager.getTotalCoins() < costTemp);
    }

    /**
     * Returns false before launch, after deallocate and for hashes that match no item.
     */
    public static boolean isBoosterActive(int typeHash) {
        if (boosterArrayList == null) {
            return false;
        }

        for (int i = 0; i < boosterArrayList.size(); i++) {
            QuickShopItem quickShopItem = boosterArrayList.elementAt(i);
            if (typeHash == quickShopItem.typeHash) {
                return quickShopItem.isActive();
            }
        }

        return false;
    }


    /**
     * Also true for an empty list.
     */
    private static boolean allPurchased() {
        for (int i = 0; i < boosterArrayList.size(); i++) {
            QuickShopItem quickShopItem = boosterArrayList.elementAt(i);
            if (!quickShopItem.isActive()) {
                return false;
            }
        }
        return true;
    }

    public static boolean isOpen() {
        return isOpen;
    }

    public static void paint(PolygonSpriteBatch polygonSpriteBatch) {
        if (boosterArrayList == null) {
            return;
        }
        if (!showBooster) {
            return;
        }


        if (isOpen()) {
            // The dark overlay reaches 500 pixels past every screen edge, at alpha 200.
            Bitmap.fillColor(polygonSpriteBatch, -500, -500, GameManager.screenWidth + 1000, GameManager.screenHeight + 1000, 0, 0, 0, 200);
        }

        SpineSkeleton.paint(polygonSpriteBatch, spineSkeleton.skeleton);
        collisionSpine.paint(polygonSpriteBatch, Point.Zero);

        paintCoins(polygonSpriteBatch);

        if (Debug.enabled) {
            Bitmap.drawString(polygonSpriteBatch, PlatformService.getString(spineSkeleton.currentAnimation), spineSkeleton.skeleton.getX(), spineSkeleton.skeleton.getY() + 100);
        }

        // The badge is drawn only while the shop is closed.
        if (!isOpen() && shouldShowNotification) {
            paintNotfication(polygonSpriteBatch);
        }


        for (int i = 0; i < boosterArrayList.size(); i++) {
            QuickShopItem quickShopItem = boosterArrayList.elementAt(i);
            if (isOpen) {
                quickShopItem.paint(polygonSpriteBatch);
            }
        }


        // Drawn after everything else so the effect and its cost text sit on top, scaled by the
        // coin bone.
        if (showNotMoneyVFX) {
            SpineSkeleton.paint(polygonSpriteBatch, notEnoughMoneySpine.skeleton);

            Game.goldenNumberFont.drawStringCentered(polygonSpriteBatch, coinsStr, notEnoughCoinBone.getWorldX(), notEnoughCoinBone.getWorldY(), notEnoughCoinBone.getScaleX());
        }

    }

    /**
     * Centres the balance on the coin2 bone at the bone's scale; text 40 wide at scale 0.5 starts
     * 10 left of the bone.
     */
    public static void paintCoins(PolygonSpriteBatch gameView) {
        GameFont gameFont = HUDManager.font;

        String coinsTextTemp = ScoreManager.getTotalCoins() + "";

        float scale = coinBone.getScaleX();

        float textWidth = gameFont.stringWidth(coinsTextTemp);
        float textHeight = gameFont.stringHeight();
        gameFont.drawString(gameView, coinsTextTemp, coinBone.getWorldX() - (textWidth * scale / 2f), coinBone.getWorldY() - (textHeight * scale / 2f), scale);
    }

    /**
     * A circle at 0.6 scale with a "!" is centred 30 and 50 units along x and y from the skeleton
     * origin.
     */
    private static void paintNotfication(PolygonSpriteBatch polygonSpriteBatch) {
        float x = spineSkeleton.skeleton.getX();
        float y = spineSkeleton.skeleton.getY();
        x += 30;
        y += 50;
        float scaleX = 0.6f;
        float scaleY = 0.6f;

        Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.foodCountCircle, x - ((BitmapCacher.foodCountCircle.getWidth() * scaleX) / 2), y - ((BitmapCacher.foodCountCircle.getHeight() * scaleY) / 2), scaleX);

        ViewGameplay.hud_fonts3.drawStringCentered(polygonSpriteBatch, "!", x, y, 0.6f);
    }

    private static void paintTotalCoins(PolygonSpriteBatch gameView) {

        // The panel sits at the skeleton origin offset by -65 on x and -75 on y, and the text 25
        // left and 3 along y from the panel centre.
        cafeCoinPanelPosition.set(spineSkeleton.skeleton.getX(), spineSkeleton.skeleton.getY());
        cafeCoinPanelPosition.x -= 65;
        cafeCoinPanelPosition.y -= 75;

        Bitmap.drawBitmap(gameView, HUDPlayerInfo.cafeCoinPanel, cafeCoinPanelPosition.x - HUDPlayerInfo.cafeCoinPanel.getWidth() / 2, cafeCoinPanelPosition.y - HUDPlayerInfo.cafeCoinPanel.getHeight() / 2, HUDPlayerInfo.cafeCoinPanel.getWidth() / 2, HUDPlayerInfo.cafeCoinPanel.getHeight() / 2, 0, -1f, 1);
        String coinsTextTemp = ScoreManager.getTotalCoins() + "";
        ViewGameplay.hud_fonts2.drawStringCentered(gameView, coinsTextTemp, cafeCoinPanelPosition.x - 25, cafeCoinPanelPosition.y + 3, 1);

    }

    /**
     * Only the not-enough-money skeleton is disposed, and a failure there is printed rather than
     * thrown; nulling boosterArrayList makes later update and paint calls return early.
     */
    public static void deallocate() {
        try {
            if (notEnoughMoneySpine != null)
                notEnoughMoneySpine.dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }
        notEnoughCoinBone = null;
        notEnoughMoneySpine = null;
        boosterArrayList = null;
        spineSkeleton = null;
        collisionSpine = null;
        cafeCoinPanelPosition = null;
    }

    /**
     * Each call builds a new listener. It handles completions for both skeletons with the same
     * checks, so one handler ends the money effect and returns the press animation to idle.
     */
    private static AnimationEventListener getAnimationEventListener() {
        return new AnimationEventListener() {
            @Override
            public void animationStateCompleteOfSkeleton(int animName) {
                if (animName == VFX.NOT_ENOUGH_MONEY) {
                    showNotMoneyVFX = false;
                }

                if (animName == ANIM_BOOSTER_PRESS) {
                    spineSkeleton.setAnimation(ANIM_BOOSTER_IDLE, true);
                }
            }

            @Override
            public void animationEventOfSkeleton(int animName, float time, String eventName) {

            }

            @Override
            public void animationInterruptedOfSkeleton(int track, int animName) {

            }
        };
    }


    /**
     * Appends to the caller's list without clearing it, and needs a launched level because
     * boosterArrayList is not checked for null.
     */
    public static void getActiveBoosters(ArrayList<String> list) {
        for (int i = 0; i < boosterArrayList.size(); i++) {
            QuickShopItem quickShopItem = boosterArrayList.elementAt(i);
            if (quickShopItem.isActive()) {
                list.addElement(quickShopItem.type);
            }

        }
    }

    public static void onPressComplete(QuickShopItem quickShopItem) {
        // The result of the purchase attempt is dropped.
        checkCostAndActivate(quickShopItem.typeHash);
    }
}
