package com.taltavik.newgameproject.player;

import com.taltavik.debug.Debug;
import com.taltavik.platform.Storage;

/**
 * The player's two shop currencies: index 0 is the premium currency (gold) and index 1 the
 * regular one (cash). Index 2 stands for real money and is never held in the wallet. Every change
 * is saved at once under the currency's storage key.
 */
public class PlayerWallet {
    public static final int PREMIUM_CURRENCY = 0;
    public static final int REGULAR_CURRENCY = 1;

    private static final String[] CURRENCY_CODES = {"gold", "cash"};
    private static final String[] STORAGE_KEYS = {"PremiumCurrency", "RegularCurrency"};

    private static float[] credits;

    public static void _initStatic() {
        credits = null;
    }

    /**
     * Reads both balances from storage. A first launch starts with nothing.
     */
    public static void onGameLaunch() {
        credits = new float[CURRENCY_CODES.length];
        for (int i = 0; i < credits.length; i++) {
            credits[i] = Float.parseFloat(Storage.readData(STORAGE_KEYS[i], "0"));
        }
    }

    private static void ensureLoaded() {
        if (credits == null) {
            onGameLaunch();
        }
    }

    public static float getCredits(int currencyCode) {
        ensureLoaded();
        return credits[currencyCode];
    }

    public static void addCredits(float amount, int currencyCode) {
        ensureLoaded();
        credits[currencyCode] += amount;
        save(currencyCode);
    }

    /**
     * Spends from a currency. Returns false and spends nothing when the balance is short.
     */
    public static boolean reduceCredits(float amount, int currencyCode) {
        ensureLoaded();
        if (credits[currencyCode] < amount) {
            Debug.print("PlayerWallet: not enough credits of " + CURRENCY_CODES[currencyCode] + " for " + amount);
            return false;
        }
        credits[currencyCode] -= amount;
        save(currencyCode);
        return true;
    }

    /**
     * Empties both currencies, in memory and in storage.
     */
    public static void resetMoney() {
        ensureLoaded();
        for (int i = 0; i < credits.length; i++) {
            credits[i] = 0;
            save(i);
        }
    }

    private static void save(int currencyCode) {
        Storage.saveData(STORAGE_KEYS[currencyCode], "" + credits[currencyCode]);
    }

    public static String getCurrencyCodeAtIndex(int index) {
        return CURRENCY_CODES[index];
    }

    /**
     * Case is ignored; an unknown code gives -1.
     */
    public static int getIndexOfCurrencyCode(String code) {
        for (int i = 0; i < CURRENCY_CODES.length; i++) {
            if (CURRENCY_CODES[i].equalsIgnoreCase(code.trim())) {
                return i;
            }
        }
        return -1;
    }
}
