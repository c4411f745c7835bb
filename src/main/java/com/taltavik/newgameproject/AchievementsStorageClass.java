package com.taltavik.newgameproject;

import com.taltavik.platform.Storage;

/**
 * Achievements that follow from saved progress. Rank achievements are unlocked when the rank is
 * reached; one reached while signed out is sent again on the next launch from the stored rank
 * (unlocking an achievement twice has no effect).
 */
public class AchievementsStorageClass {
    private static final int[] RANKS = {5, 10, 15, 20, 25};

    public static void onGameLaunch() {
        int rank = Integer.parseInt(Storage.readData("currentRank", "1"));
        for (int i = 0; i < RANKS.length; i++) {
            if (rank >= RANKS[i]) {
                Game.unlockAchivement("YOUR_ACHIEVEMENT_ID_RANK_" + RANKS[i]);
            }
        }
    }
}
