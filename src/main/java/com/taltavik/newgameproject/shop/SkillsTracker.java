package com.taltavik.newgameproject.shop;

import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

/**
 * Counts the days on which the game was played ("daysPlayed"), one per calendar day.
 */
public class SkillsTracker {

    public static void onGameLaunch() {
        String today = PlatformService.getCurrentDataInYYYY_MM_DD_Format();
        if (!today.equals(Storage.readData("lastDayPlayed", ""))) {
            Storage.saveData("lastDayPlayed", today);
            int days = Integer.parseInt(Storage.readData("daysPlayed", "0"));
            Storage.saveData("daysPlayed", "" + (days + 1));
        }
    }
}
