package com.taltavik.newgameproject.player;

/**
 * Explosive objects belong to the shooter levels; no cafe level places one, so a level end has
 * none to free.
 */
public class ExplosiveObject {

    public static void _initStatic() {
    }

    public static void deallocateList() {
    }
}
