package com.taltavik.newgameproject.player;

import com.taltavik.platform.Storage;

/**
 * Refills the player's stamina one bar every RECHARGE_MINUTES, also while the game is closed. The
 * start of the bar being recharged is saved under "staminaRechargeStart" (milliseconds).
 */
public class StaminaRecharger {
    public static final int RECHARGE_MINUTES = 15;
    private static final long RECHARGE_MILLIS = RECHARGE_MINUTES * 60 * 1000L;
    private static final String STORAGE_KEY = "staminaRechargeStart";

    private static long rechargeStart;

    public static void _initStatic() {
        rechargeStart = 0;
    }

    /**
     * Adds the bars recharged since the stored start time.
     */
    public static void onGameLaunch() {
        rechargeStart = Long.parseLong(Storage.readData(STORAGE_KEY, "" + System.currentTimeMillis()));
        applyRecharge();
    }

    private static void applyRecharge() {
        long now = System.currentTimeMillis();
        if (PlayerProfile.getCurrentStamina() >= PlayerProfile.getMaxStamina()) {
            rechargeStart = now;
        } else {
            int bars = (int) ((now - rechargeStart) / RECHARGE_MILLIS);
            if (bars > 0) {
                PlayerProfile.addStamina(bars);
                rechargeStart += bars * RECHARGE_MILLIS;
            }
        }
        Storage.saveData(STORAGE_KEY, "" + rechargeStart);
    }

    /**
     * Starts the next bar from now (after a refill).
     */
    public static void reset() {
        rechargeStart = System.currentTimeMillis();
        Storage.saveData(STORAGE_KEY, "" + rechargeStart);
    }

    /**
     * Time left on the bar being recharged, as "mm:ss".
     */
    public static String getStringOfRemaingTimeForNextBar() {
        applyRecharge();
        long remaining = Math.max(0, rechargeStart + RECHARGE_MILLIS - System.currentTimeMillis()) / 1000;
        long minutes = remaining / 60;
        long seconds = remaining % 60;
        return (minutes < 10 ? "0" : "") + minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
    }
}
