package com.taltavik.newgameproject.shop;

/**
 * Gun and melee instances built for the store belong to the shooter; the cafe builds none, so a
 * level end has none to free.
 */
public class GunAndMeleeItems {

    public static void deallocateAllGunInstance() {
    }
}
