/*
 * Static tracker of consecutive dishes served within a time window, plus the cash and XP
 * multipliers and level totals. onDishServed counts only while the current view's ID is 500. Each
 * dish activates a 3-second timer and raises the count, capped at COMBO_MAXIMUM_THRESHOLD. update
 * resets the count to 0 when that timer fires, and paint shows the count and the share of time
 * left. init or _initStatic must run before update, paint, onDishServed or the timer getters,
 * because comboResetTimer is created only there.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.hud.HUDPlayerInfo;
import com.taltavik.platform.Bitmap;

public class ComboManager {
    /**
     * The highest combo count kept; a dish beyond it leaves the count at 9.
     */
    public static int COMBO_MAXIMUM_THRESHOLD = 9;
    public static final float COMBO_RESET_TIMER_IN_SECONDS = 3f;
    public static int TOTAL_XP_IN_LEVEL;
    private static Timer comboResetTimer;
    private static int continousDishesServed;
    public static float CASH_MULITPLIER;
    public static float XP_MULTIPLIER;
    private static float rcEarnedFinal;
    private static float finalXp;
    private static int highestMultiplierEarned;
    private static Timer resetScoreTimer;
    private static float currentXpToAdd;
    private static float currentCashToAdd;

    private ComboManager() {

    }

    public static void setCashMulitplier(float cashMultiplier) {
        CASH_MULITPLIER = cashMultiplier;
    }

    public static void setXpMultiplier(float xpMultiplier) {
        XP_MULTIPLIER = xpMultiplier;
    }

    public static void init() {
        // Resets every counter for a new level; unlike _initStatic, it also creates
        // resetScoreTimer.
        comboResetTimer = new Timer(COMBO_RESET_TIMER_IN_SECONDS);
        resetScoreTimer = new Timer(COMBO_RESET_TIMER_IN_SECONDS);
        currentXpToAdd = 0.0f;
        currentCashToAdd = 0f;
        continousDishesServed = 0;
        rcEarnedFinal = 0f;

        TOTAL_XP_IN_LEVEL = 0;
        highestMultiplierEarned = 0;
    }


    public static float getCurrentXpToAdd() {
        return currentXpToAdd;
    }

    public static float getRcEarnedFinal() {
        return rcEarnedFinal;
    }

    public static int getHighestMultiplierEarned() {
        return highestMultiplierEarned;
    }

    public static float getComboTimerFactor() {
        // The elapsed ticks over the timer's frame count.
        return comboResetTimer.getNoOfTicks() / comboResetTimer.getMaxFrames();
    }

    public static void _initStatic() {
        comboResetTimer = new Timer(COMBO_RESET_TIMER_IN_SECONDS);
        // Leaves resetScoreTimer null, unlike init.
        resetScoreTimer = null;
        currentXpToAdd = 0.0f;
        currentCashToAdd = 0f;
        continousDishesServed = 0;
        rcEarnedFinal = 0f;
        highestMultiplierEarned = 0;
        TOTAL_XP_IN_LEVEL = 0;
    }

    public static void update() {
        // If comboResetTimer is null or its update throws, the error is printed instead of being
        // raised.
        try {
            if (comboResetTimer.update()) {
                // Deactivating on expiry makes it fire once; the next dish activates it again.
                comboResetTimer.deactivate();
                continousDishesServed = 0;
            }
        } catch (Exception e) {
            Debug.print("Extra update after deallocation...");
        }
    }


    public static void paint(PolygonSpriteBatch g) {
        if (continousDishesServed > 0) {
            String s = continousDishesServed + " combo: ";

            float num1 = (comboResetTimer.getMaxTime());
            // The elapsed share as a whole percentage. With a 3-second timer and 0.75 s elapsed,
            // num2 is 25, so the text reads "2 combo: 75%" for a count of 2.
            int num2 = (int) (comboResetTimer.getCurrentTimeInSeconds_returnFloat() * 100f / num1);
            s += (100 - num2) + "%";

            Bitmap.drawString(g, s, GameManager.screenWidth * 0.5f, GameManager.screenHeight * .02f, 1f);
        }
    }

    public static int getContinousDishesServed() {
        return continousDishesServed;
    }

    public static void onDishServed(GameObject caller) {
        // Combos only count in the gameplay view.
        if (GameManager.currentView.ID != 500) {
            return;
        }

        // The timer is activated before counting, so the combo window runs from the latest dish.
        comboResetTimer.activate();
        continousDishesServed++;
        if (continousDishesServed > COMBO_MAXIMUM_THRESHOLD) {
            continousDishesServed = COMBO_MAXIMUM_THRESHOLD;
        }
        // The effect receives the count after the cap, so it never sees more than 9.
        HUDPlayerInfo.comboVFX(continousDishesServed);
    }

    public static boolean isComboActive() {
        return comboResetTimer.isActive();
    }

    public void _deallocateClass() {
        // Re-entry guard: this instance method only toggles the flag, since all the tracked state
        // is static.
        if (blockDeallocation) {
            return;
        }
        blockDeallocation = true;


        blockDeallocation = false;
    }

    public static void _deallocateStatic() {

    }

    boolean blockDeallocation = false;
}
