package com.taltavik.newgameproject.player;

import com.taltavik.platform.Storage;

/**
 * Builds one free rare loot crate every BUILD_HOURS. On launch, a crate whose build time is over
 * is given to the player and the next one starts. The build start is saved under
 * "rareLootCrateBuildStart" (milliseconds).
 */
public class RareLootCrateBuilder {
    public static final int BUILD_HOURS = 24;
    private static final String STORAGE_KEY = "rareLootCrateBuildStart";

    public static void _initStatic() {
    }

    public static void onGameLaunch() {
        long now = System.currentTimeMillis();
        long start = Long.parseLong(Storage.readData(STORAGE_KEY, "" + now));
        if (now - start >= BUILD_HOURS * 3600000L) {
            PlayerProfile.addRareLootCrate(1);
            start = now;
        }
        Storage.saveData(STORAGE_KEY, "" + start);
    }
}
