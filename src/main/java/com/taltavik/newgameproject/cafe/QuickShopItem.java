/*
 * Drives one entry of the quick shop as a Spine skeleton whose position follows a parent bone and
 * whose animations chain from enter or press into looping idles. The skeleton also draws a label:
 * the price, the stored count, the player's coin total, or an upgrade multiplier. The first
 * constructor resolves the bones and the slot, sets the cost and reads the stored booster count.
 * The second constructor also binds a cafe food container, which changes the cost and turns on the
 * level label. Callers use open/close, call update before paint, and pass touches through
 * isClicked and onClick. When the press animation finishes, QuickShop.onPressComplete is told.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;

public class QuickShopItem implements AnimationEventListener {

    /**
     * Animation names are turned into integer hashes once, so completion callbacks can compare
     * them with plain int equality.
     */
    public static final int ENTER = PlatformService.getHashCode("enter");
    public static final int ENTER_IDLE = PlatformService.getHashCode("enterIdle");
    public static final int EXIT = PlatformService.getHashCode("exitIdle");
    public static final int EXIT_IDLE = PlatformService.getHashCode("exitIdle");
    public static final int PRESS = PlatformService.getHashCode("press");

    /**
     * Coin panel versions of the animations, used only when typeHash equals QuickShop.COIN_PANEL.
     */
    public static final int COIN_PANEL_ENTER = PlatformService.getHashCode("coin_enter");
    public static final int COIN_PANEL_ENTER_IDLE = PlatformService.getHashCode("coin_enterIdle");
    public static final int COIN_PANEL_EXIT = PlatformService.getHashCode("coin_exitIdle");
    public static final int COIN_PANEL_EXIT_IDLE = PlatformService.getHashCode("coin_exitIdle");


    /**
     * Compared against the QuickShop constants to choose cost, attachments and behaviour; type is
     * the string resolved from it and keys both storage and attachment names.
     */
    public int typeHash;
    public int cost;
    public String type;
    private Bone parentBOne;
    private SpineSkeleton spineSkeleton;
    private CollisionSpine collisionSpine;
    /**
     * The price or count label is centred on the bone named "tick", the multiplier label on
     * "level", and the coin total on "coin".
     */
    private Bone costBone, levelBone,coin;
    private final Slot tickSlot;
    /**
     * Once true, paintCost draws nothing, and finished enter or press animations switch on the
     * tick attachment.
     */
    private boolean isActive;
    /**
     * Cached copy of the stored booster count; when it is positive, paintCost shows "X" plus this
     * count instead of the price.
     */
    public int amountInStorage;

    public QuickShopItem(int typeHash, Bone parentBone) {
        this.typeHash = typeHash;
        this.parentBOne = parentBone;
        // This object is passed as the animation listener, so completions arrive in
        // animationStateCompleteOfSkeleton.
        spineSkeleton = new SpineSkeleton(this, BitmapCacher.quickShopItemRes);
        collisionSpine = new CollisionSpine(spineSkeleton.skeleton);
        costBone = spineSkeleton.skeleton.findBone("tick");
        tickSlot = spineSkeleton.skeleton.findSlot("tick");

        levelBone = spineSkeleton.skeleton.findBone("level");
        coin = spineSkeleton.skeleton.findBone("coin");
        // At this point cafeFoodContainer is still null, so only the type-based cost applies; the
        // container constructor calls this again.
        setAttributes(this.typeHash);
        type = PlatformService.getString(typeHash);
        amountInStorage = getAmountInStorage();
    }

    public void recheckAmountInStorage() {
        amountInStorage = getAmountInStorage();
    }

    /**
     * Storage holds strings; a missing key falls back to "0", which parses to 0.
     */
    private int getAmountInStorage() {
        return Integer.parseInt(Storage.readData("booster_" + type,"0"));
    }

    private CafeFoodContainer cafeFoodContainer;

    public QuickShopItem(CafeFoodContainer cafeFoodContainer, Bone parentBone) {
        // The item kind is the hash of the container's itemID, so type becomes that itemID string.
        this(PlatformService.getHashCode(cafeFoodContainer.containerInfo.itemID), parentBone);
        this.cafeFoodContainer = cafeFoodContainer;
        // the container is only known now, so the cost is set again
        setAttributes(this.typeHash);
    }

    /**
     * Chooses the name and item images from type, so an item of type T uses "T_itemName" and
     * "T_item"; the coin panel keeps its own art. Clearing "infinite" hides that marker for
     * PLAYER_4_FOODS and for container items.
     */
    private void setAttachment() {
        if (typeHash != QuickShop.COIN_PANEL) {
            spineSkeleton.skeleton.setAttachment("itemName", this.type + "_itemName");
            spineSkeleton.skeleton.setAttachment("item", this.type + "_item");
            if (typeHash == QuickShop.PLAYER_4_FOODS) {
                spineSkeleton.skeleton.setAttachment("infinite", null);
            }
            if (cafeFoodContainer != null) {
                spineSkeleton.skeleton.setAttachment("infinite", null);
            }
        }
    }

    /**
     * Cost is the base price times the multiplier, truncated by the int cast: with a multiplier of
     * 1.25, PLAYER_4_FOODS gives 375 and the other types give 250.
     */
    private void setAttributes(int typeHash) {
        if (typeHash == QuickShop.FAST_COOK) {
            cost = (int) (Player.QUICK_SHOP_MULTIPLIER * 200f);

        } else if (typeHash == QuickShop.PLAYER_4_FOODS) {
            cost = (int) (Player.QUICK_SHOP_MULTIPLIER * 300f);
        }else if(typeHash == QuickShop.DOUBLE_WAIT_TIME){
            cost = (int) (Player.QUICK_SHOP_MULTIPLIER * 200f);

        } else {
            cost = (int) (Player.QUICK_SHOP_MULTIPLIER * 200f);

        }
        // Runs after the type branch, so container items always get the 250-based price, e.g. 312
        // for a multiplier of 1.25.
        if (cafeFoodContainer != null) {
            String itemId = cafeFoodContainer.containerInfo.itemID;
            cost = (int) (Player.QUICK_SHOP_MULTIPLIER * 250f);
        }
    }

    public void open() {
        // Attachments are set before the enter animation starts, so its first frame already shows
        // this item's images; the storage count is re-read in case it changed while the shop was
        // closed.
        setAttachment();
        if (typeHash == QuickShop.COIN_PANEL) {
            spineSkeleton.setAnimation(COIN_PANEL_ENTER, false);

        } else {
            spineSkeleton.setAnimation(ENTER, false);
        }
        recheckAmountInStorage();
    }

    public void close() {
        if (typeHash == QuickShop.COIN_PANEL) {
            spineSkeleton.setAnimation(COIN_PANEL_EXIT, false);

        } else {
            spineSkeleton.setAnimation(EXIT, false);
        }
    }

    /**
     * Only a hit on the bounding box named "item_box" counts; a hit on any other box returns
     * false.
     */
    public boolean isClicked(float touchX, float touchY) {
        return collisionSpine.getCollidedBoundingBox(touchX, touchY).equals("item_box");
    }

    /**
     * The coin panel is display-only; for other items the purchase reaction waits until PRESS
     * completes.
     */
    public void onClick() {
        if (typeHash == QuickShop.COIN_PANEL) {
            return;
        }
        spineSkeleton.setAnimation(PRESS, false);
    }

    public void update() {
        setAttachment();
        // The skeleton is moved to the parent bone before updateFrame, so the pose and then the
        // collision boxes use this frame's placement.
        spineSkeleton.skeleton.setX(parentBOne.getWorldX());
        spineSkeleton.skeleton.setY(parentBOne.getWorldY());
        spineSkeleton.updateFrame();
        collisionSpine.update();
    }

    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        SpineSkeleton.paint(polygonSpriteBatch, spineSkeleton.skeleton);
        collisionSpine.paint(polygonSpriteBatch,Point.Zero);

        paintCost(polygonSpriteBatch);
        paintLevel(polygonSpriteBatch);
    }

    /**
     * Shown only for container items: upgradeLevel 3 reads "x5", or "x4" once fully upgraded. The
     * text is centred on the bone by subtracting half its scaled width and height, e.g. width 40
     * at scale 0.5 moves it 10 left.
     */
    private void paintLevel(PolygonSpriteBatch pbs) {
        if (cafeFoodContainer == null) {
            return;
        }
        GameFont font = Game.fontLevelClear;
        String cost = "x" + (cafeFoodContainer.upgradeLevel + 2);
        if (cafeFoodContainer.isFullyUpgraded()) {
            cost = "x" + (cafeFoodContainer.upgradeLevel + 1);
        }
        float scale = levelBone.getScaleX();

        float offsetX = font.stringWidth(cost);
        float offsetY = font.stringHeight();

        float x = levelBone.getWorldX() - offsetX * scale / 2f;
        float y = levelBone.getWorldY() - (offsetY * scale / 2f);
        font.drawString(pbs, cost, x, y, scale);
    }


    /**
     * Hidden once the item is active. The coin panel shows the live coin total at the coin bone;
     * other items show their stored count or their price at costBone, centred the same way as the
     * level label.
     */
    private void paintCost(PolygonSpriteBatch pbs) {
        if (isActive) {
            return;
        }
        if (typeHash == QuickShop.COIN_PANEL) {
            GameFont font = HUDManager.font;
            String cost = ScoreManager.getTotalCoins() + "";
            float scale = coin.getScaleX();

            float offsetX = font.stringWidth(cost);
            float offsetY = font.stringHeight();

            float x = coin.getWorldX() - offsetX * scale / 2f;
            float y = coin.getWorldY() - (offsetY * scale / 2f);
            font.drawString(pbs, cost, x, y, scale);

        } else {
            GameFont font = Game.font4;
            String cost = this.cost + "";
            float scale = costBone.getScaleX();

            float offsetX = font.stringWidth(cost);
            float offsetY = font.stringHeight();

            float x =  costBone.getWorldX();
            float y =  costBone.getWorldY();

            if(amountInStorage>0){
                font.drawString(pbs, "X"+amountInStorage, x - offsetX * scale / 2f, y - offsetY * scale / 2f, scale);

            }else {
                font.drawString(pbs, cost, x - offsetX * scale / 2f, y - offsetY * scale / 2f, scale);

            }

        }
    }

    /**
     * The parameter is the hash of the animation that just finished, not the item's typeHash
     * field. Enter and exit chain into looping idles.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int typeHash) {
        if (typeHash == COIN_PANEL_ENTER) {
            spineSkeleton.setAnimation(COIN_PANEL_ENTER_IDLE, true);
        } else if (typeHash == COIN_PANEL_EXIT) {
            spineSkeleton.setAnimation(COIN_PANEL_EXIT_IDLE, true);
        }

        // This chain is checked separately from the coin panel chain above, so both are evaluated
        // for every completion.
        if (typeHash == ENTER) {
            if (isActive) {
                setTickAttachment();
            }
            spineSkeleton.setAnimation(ENTER_IDLE, true);
        } else if (typeHash == EXIT) {
            spineSkeleton.setAnimation(EXIT_IDLE, true);

        } else if (typeHash == PRESS) {
            // The tick check comes after this call, so if the call ends up setting isActive
            // through activate, the tick shows at once.
            QuickShop.onPressComplete(this);
            if (isActive) {
                setTickAttachment();
            }
        }

    }

    @Override
    public void animationInterruptedOfSkeleton(int typeHash, int trackIndex) {

    }

    @Override
    public void animationEventOfSkeleton(int typeHash, float trackIndex, String event) {

    }

    public boolean isActive() {
        return isActive;
    }

    /**
     * Coin panel items ignore this. For container items only a false argument acts: it upgrades
     * the container, and the item turns active only once the container is fully upgraded. Any
     * other item becomes active whatever the argument.
     */
    public void activate(boolean isActive) {
        if (typeHash == QuickShop.COIN_PANEL) {
            return;
        }
        if (this.cafeFoodContainer != null) {
            if (!isActive) {//deactivation of booster
                cafeFoodContainer.upgrade(false,-999);
                if (cafeFoodContainer.isFullyUpgraded()) {
                    this.isActive = true;
                }
            }

        } else {
            this.isActive = true;
        }


    }

    public void setTickAttachment() {
        // The slot is addressed by its data name, so the "tick" attachment appears in whichever
        // slot was found under "tick".
        spineSkeleton.skeleton.setAttachment(tickSlot.getData().getName(), "tick");
    }

    /**
     * Decrements the cached count and writes it back as a string under the key that
     * getAmountInStorage reads.
     */
    public void reduceAmountInStorage() {
        amountInStorage--;
        Storage.saveData("booster_" + type,""+amountInStorage);
    }
}
