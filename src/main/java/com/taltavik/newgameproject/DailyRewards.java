package com.taltavik.newgameproject;

import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.Storage;

/**
 * The daily login reward of the shooter menus: one claim a calendar day, growing with the streak
 * of days in a row (day n of the 7-day cycle gives 100 * n regular currency). The last claimed
 * day and the streak are saved as "dailyRewardDay" and "dailyRewardStreak".
 */
public class DailyRewards {
    public static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    public static final int DAYS_IN_CYCLE = 7;

    public static boolean hasAwardToClaim;

    private static long today() {
        return System.currentTimeMillis() / DAY_MILLIS;
    }

    public static void checkForAward() {
        hasAwardToClaim = Long.parseLong(Storage.readData("dailyRewardDay", "-1")) < today();
    }

    /**
     * The streak day (1 to 7) the next claim counts as: a missed day starts the cycle again.
     */
    public static int getDayToClaim() {
        long lastDay = Long.parseLong(Storage.readData("dailyRewardDay", "-1"));
        int streak = Integer.parseInt(Storage.readData("dailyRewardStreak", "0"));
        if (lastDay != today() - 1 || streak >= DAYS_IN_CYCLE)
            return 1;
        return streak + 1;
    }

    public static int getRewardOfDay(int day) {
        return 100 * day;
    }

    /**
     * Gives today's reward once; false when it was already claimed.
     */
    public static boolean claim() {
        checkForAward();
        if (!hasAwardToClaim)
            return false;
        int day = getDayToClaim();
        PlayerWallet.addCredits(getRewardOfDay(day), PlayerWallet.REGULAR_CURRENCY);
        Storage.saveData("dailyRewardDay", "" + today());
        Storage.saveData("dailyRewardStreak", "" + day);
        hasAwardToClaim = false;
        return true;
    }
}
