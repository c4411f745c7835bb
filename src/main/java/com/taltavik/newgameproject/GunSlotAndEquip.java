package com.taltavik.newgameproject;

import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.ArrayList;

/**
 * The weapons the player takes into a level: up to two primary guns (rifles), one pistol and a
 * melee weapon. The melee weapon is the one the profile keeps. No gun is built for the cafe
 * player, so the gun slots stay empty.
 */
public class GunSlotAndEquip {
    private static ArrayList<Gun> primaryGuns;
    private static ArrayList<Gun> pistolGuns;
    private static int armoryGameMode = 1001;

    public static void _initStatic() {
        primaryGuns = null;
        pistolGuns = null;
        armoryGameMode = 1001;
    }

    public static void init() {
        primaryGuns = new ArrayList<>();
        pistolGuns = new ArrayList<>();
    }

    public static void onGameLaunch() {
        if (primaryGuns == null) init();
    }

    /**
     * Survival-type modes (any mode other than story, 1001) start from empty slots.
     */
    public static void setArmoryAccordingToGameMode(int gameMode) {
        if (gameMode != armoryGameMode && gameMode != 1001) {
            init();
        }
        armoryGameMode = gameMode;
    }

    public static Gun getGunPrimaryInList(int index) {
        if (primaryGuns == null || index >= primaryGuns.size()) return null;
        return primaryGuns.elementAt(index);
    }

    public static Gun getGunPistolInList(int index) {
        if (pistolGuns == null || index >= pistolGuns.size()) return null;
        return pistolGuns.elementAt(index);
    }

    public static String getMeleeInSlots() {
        return PlayerProfile.getCurrentMeleeWeapon();
    }

    /**
     * "ok" when the weapon's power is above the current level's need for its kind divided by 1.6
     * (the threshold Level uses), otherwise "low".
     */
    public static String checkIfPowerOfGunOrMeleeIsLow(String itemId) {
        Level level = LevelInfo.getCurrentLevel();
        if (level == null || itemId == null) return "ok";
        int type = InformationCenter.getItemType(itemId);
        int need = type == InformationCenter.TYPE_PISTOL ? level.pistolPowerNeed
                : type == InformationCenter.TYPE_MELEE ? level.meleePowerNeed : level.riflePowerNeeded;
        return InformationCenter.calculateAndGetPower(itemId) <= need / 1.6f ? "low" : "ok";
    }

    /**
     * The equipped weapon whose power is low for the current level, or null when none is.
     */
    public static String getLowestPowerGadgets() {
        for (int i = 0; primaryGuns != null && i < primaryGuns.size(); i++) {
            if (checkIfPowerOfGunOrMeleeIsLow(primaryGuns.elementAt(i).storeGunId).equals("low"))
                return primaryGuns.elementAt(i).storeGunId;
        }
        for (int i = 0; pistolGuns != null && i < pistolGuns.size(); i++) {
            if (checkIfPowerOfGunOrMeleeIsLow(pistolGuns.elementAt(i).storeGunId).equals("low"))
                return pistolGuns.elementAt(i).storeGunId;
        }
        String melee = getMeleeInSlots();
        if (melee != null && checkIfPowerOfGunOrMeleeIsLow(melee).equals("low")) return melee;
        return null;
    }
}
