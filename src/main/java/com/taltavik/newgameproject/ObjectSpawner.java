package com.taltavik.newgameproject;

/**
 * Spawns objects during a level. It keeps no state between levels, so its reset has nothing to
 * clear.
 */
public class ObjectSpawner {

    public static void _initStatic() {
    }
}
