package com.taltavik.newgameproject.shop;

import java.util.HashMap;

/**
 * Store item ids, reward tags and the lookup tables the shop screens read.
 */
public class StoreConstants {

    /**
     * Gadget item ids. A gadget bought in gameplay uses the id with "InGame" appended.
     */
    public static class Gadgets {
        public static final String ID_LIFE = "life";
        public static final String ID_BULLETS = "bullets";
        public static final String ID_ENERGY_DRINK = "energyDrink";
        public static final String ID_ADRENALINE = "adrenaline";
        public static final String ID_AIRSTRIKE = "airstrike";
        public static final String ID_CHASER_DRONE = "chaserDrone";
        public static final String ID_HEAVY_DRONE = "heavyDrone";
        public static final String ID_MACHINE_GUN_DRONE = "machineGunDrone";
    }

    /**
     * Premium currency given once for following the game on a social page. Each tag is also the
     * storage key marking that reward as taken.
     */
    public static class FreePremiumCurrency {
        public static final String FACEBOOK_LIKE = "facebookLike";
        public static final String TWITTER_LIKE = "twitterLike";
        public static final String YOUTUBE_LIKE = "youtubeLike";
        public static final int reward = 5;
    }

    /**
     * Rewarded-video tags and what they give.
     */
    public static class RewardsOnAdReturn {
        public static final String premiumCurrencyString = "premiumCurrency";
        public static final int premiumCurrencyValue = 2;
        public static final String stamina = "stamina";
        public static final int staminaValue = 1;
    }

    /**
     * Item type (as text) to the ids of the items of that type.
     */
    public static HashMap<String, String[]> typeAndItemIdsInIt;

    /**
     * "GUN_<attribute>", "MELEE_<attribute>" or "<itemId>_<attribute>" to the attribute's name.
     */
    public static HashMap<String, String> attributeIntToStringRef;

    public static void _initStatic() {
        typeAndItemIdsInIt = null;
        attributeIntToStringRef = null;
    }

    public static void init() {
        attributeIntToStringRef = new HashMap<>();
        String[] gunAttributes = {"Damage", "Clip Size", "Range", "Critical Chance", "Critical Damage"};
        for (int i = 0; i < gunAttributes.length; i++) {
            attributeIntToStringRef.put("GUN_" + i, gunAttributes[i]);
        }
        String[] meleeAttributes = {"Damage", "Speed", "Range", "Critical Chance", "Critical Damage"};
        for (int i = 0; i < meleeAttributes.length; i++) {
            attributeIntToStringRef.put("MELEE_" + i, meleeAttributes[i]);
        }

        typeAndItemIdsInIt = new HashMap<>();
        InformationCenter.fillTypeTable(typeAndItemIdsInIt);
    }
}
