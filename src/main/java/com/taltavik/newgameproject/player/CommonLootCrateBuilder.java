package com.taltavik.newgameproject.player;

import com.taltavik.platform.Storage;

/**
 * Builds one free common loot crate every BUILD_HOURS. On launch, a crate whose build time is over
 * is given to the player and the next one starts. The build start is saved under
 * "commonLootCrateBuildStart" (milliseconds).
 */
public class CommonLootCrateBuilder {
    public static final int BUILD_HOURS = 4;
    private static final String STORAGE_KEY = "commonLootCrateBuildStart";

    public static void _initStatic() {
    }

    public static void onGameLaunch() {
        long now = System.currentTimeMillis();
        long start = Long.parseLong(Storage.readData(STORAGE_KEY, "" + now));
        if (now - start >= BUILD_HOURS * 3600000L) {
            PlayerProfile.addCommonLootCrate(1);
            start = now;
        }
        Storage.saveData(STORAGE_KEY, "" + start);
    }
}
