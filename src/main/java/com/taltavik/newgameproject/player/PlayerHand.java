/*
 * Tracks the foods a player carries and pins them to skeleton bones each update. One food sits at
 * the centre bone, and two sit at the left and right bones. Capacity comes from the static
 * MAX_CAPACITY_PER_HAND: the constructor sets it to 1, and update raises it to 2 once the
 * QuickShop booster is active. addFood and removeFood keep the list in step with each food's
 * pick-up and remove callbacks. The matching queries scan carried foods in order and return the
 * first order found.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.cafe.CafeFoodOrder;
import com.taltavik.newgameproject.cafe.FoodOrderPanel;
import com.taltavik.newgameproject.cafe.QuickShop;
import com.taltavik.platform.ArrayList;

public class PlayerHand {

    /**
     * Static, so it is shared by every PlayerHand instance. Each constructor overrides the
     * initializer with 1, and once update raises it to 2 it stays there until another hand is
     * constructed.
     */
    private static int MAX_CAPACITY_PER_HAND = 2;
    private Bone leftBone;
    private Bone rightBone;
    private Bone centerBone;
    private ArrayList<CafeFoodOrder> playerFoods;

    public PlayerHand(Player player, String leftBoneString, String centerBoneString, String rightBoneString) {
        // The bones are looked up by name in the player's skeleton, so the player's animation must
        // be loaded before the hand is built.
        this.leftBone = player.animation.skeletonAnimation.skeleton.findBone(leftBoneString);
        this.rightBone = player.animation.skeletonAnimation.skeleton.findBone(rightBoneString);
        this.centerBone = player.animation.skeletonAnimation.skeleton.findBone(centerBoneString);
        playerFoods = new ArrayList<>();
        MAX_CAPACITY_PER_HAND = 1;
    }

    public void update() {
        if (MAX_CAPACITY_PER_HAND == 1 && QuickShop.isBoosterActive(QuickShop.PLAYER_4_FOODS))
            MAX_CAPACITY_PER_HAND = 2;

        // Only counts of 1 or 2 are positioned; an empty list, or one holding three or more foods,
        // leaves positions untouched.
        if (playerFoods.size() == 1) {
            CafeFoodOrder f = playerFoods.elementAt(0);
            f.position.set(centerBone.getWorldX(), centerBone.getWorldY());
            f.setHandOffset();
        }
        if (playerFoods.size() == 2) {
            CafeFoodOrder f = playerFoods.elementAt(0);
            f.position.set(leftBone.getWorldX(), leftBone.getWorldY());
            f.setHandOffset();
            f = playerFoods.elementAt(1);
            f.position.set(rightBone.getWorldX(), rightBone.getWorldY());
            f.setHandOffset();
        }
    }

    public int getFoodCount() {
        return playerFoods.size();
    }

    public boolean hasBurnedFood() {
        for (int i = 0; i < playerFoods.size(); i++) {
            if (playerFoods.elementAt(i).isBurned())
                return true;
        }
        return false;
    }

    /**
     * With a null panel, each carried food is checked against all orders through
     * FoodOrderPanel.getMatchingOrder; otherwise only the given panel is checked. The result is
     * the matched order, not the carried food, and the first carried food that matches wins.
     */
    public CafeFoodOrder getMatchingFoodOrder(FoodOrderPanel orderPanel) {
        for (int i = 0; i < playerFoods.size(); i++) {
            CafeFoodOrder playerFood = playerFoods.elementAt(i);
            CafeFoodOrder foodOrderPanel = null;
            if (orderPanel == null) {
                foodOrderPanel = FoodOrderPanel.getMatchingOrder(playerFood);
            } else {
                foodOrderPanel = orderPanel.getMatchingFood(playerFood);
            }
            if (foodOrderPanel != null)
                return foodOrderPanel;
        }
        return null;
    }

    public CafeFoodOrder getMatchingFoodOrder() {
        return getMatchingFoodOrder(null);
    }

    /**
     * Scans the same way as the null-panel case of getMatchingFoodOrder.
     */
    public CafeFoodOrder getSuperSetFoodOrder() {
        for (int i = 0; i < playerFoods.size(); i++) {
            CafeFoodOrder playerFood = playerFoods.elementAt(i);
            CafeFoodOrder superSetFoodOrderPanel = FoodOrderPanel.getMatchingOrder(playerFood);
            if (superSetFoodOrderPanel != null)
                return superSetFoodOrderPanel;
        }
        return null;
    }

    public boolean hasFood(CafeFoodOrder order) {
        for (int i = 0; i < playerFoods.size(); i++) {
            CafeFoodOrder playerFood = playerFoods.elementAt(i);
            // Uses exactMatch rather than the order-panel matching used above.
            if (playerFood.exactMatch(order)) {
                return true;
            }
        }
        return false;
    }


    public void paintFoods(PolygonSpriteBatch spriteBatch, Point cameraPoint) {
        //paint each foods here
        for (int i = 0; i < playerFoods.size(); i++) {
            playerFoods.elementAt(i).paintFood(spriteBatch, cameraPoint);
        }
    }

    /**
     * Capacity is not checked here; hasFreeSpace is the separate check against
     * MAX_CAPACITY_PER_HAND.
     */
    public void addFood(CafeFoodOrder food) {
        playerFoods.addElement(food);
        food.onPlayerPickUp();
    }

    public void removeFood(CafeFoodOrder food) {
        playerFoods.removeElement(food);
        food.onPlayerRemove();
    }

    public void removeAllFoods() {
        // removeFood shrinks the list, so walk it from the end
        for (int i = playerFoods.size() - 1; i >= 0; i--) {
            CafeFoodOrder f = playerFoods.elementAt(i);
            removeFood(f);
            // Besides leaving the hand, each food is flagged for removal and dropped from the
            // active environment list, so it does not remain in the scene.
            f.setRemove(true);
            CafeFoodOrder.activeFoodsInEnviroment.removeElement(f);
        }
    }

    /**
     * Returns the live list itself, so any change a caller makes alters what the hand holds.
     */
    public ArrayList<CafeFoodOrder> getFoods() {
        return playerFoods;
    }

    public boolean hasFreeSpace() {
        return getFoodCount() < MAX_CAPACITY_PER_HAND;
    }
}
