package com.taltavik.newgameproject.player;

import com.taltavik.platform.DictionaryKeyValue;

/**
 * The rank ladder: XP needed to reach each rank, and the rewards and unlocks a rank gives when
 * claimed. Rank n needs XP_PER_RANK * (n - 1) XP from the previous rank. Rewards are reward names
 * (as PlayerProfile.giveReward reads them) to amounts; rank 1 is where every player starts and
 * gives nothing, since PlayerProfile claims it on every launch while the player is at rank 1.
 */
public class PlayerRankInfo {
    public static final int MAX_RANK = 25;
    public static final int XP_PER_RANK = 100;

    public static void _initStatic() {
    }

    public static void onGameLaunch() {
    }

    public static int getMaxRank() {
        return MAX_RANK;
    }

    public static float getXPRequired(int rank) {
        return XP_PER_RANK * (rank - 1);
    }

    /**
     * Every rank from 2 on gives premium currency equal to the rank and regular currency of 100
     * per rank.
     */
    public static DictionaryKeyValue<String, String> getRewards(int rank) {
        DictionaryKeyValue<String, String> rewards = new DictionaryKeyValue<String, String>();
        if (rank > 1 && rank <= MAX_RANK) {
            rewards.put("PremiumCurrency", "" + rank);
            rewards.put("RegularCurrency", "" + (100 * rank));
        }
        return rewards;
    }

    /**
     * No rank unlocks anything beyond the store items, which unlock by their own rank.
     */
    public static String[] getUnlocks(int rank) {
        return new String[0];
    }
}
