package com.taltavik.gamemanager;

/**
 * Registry of game object kinds of the engine's other versions. This game registers none, so a
 * relaunch (StaticInitializer.init) has nothing of it to reset.
 */
public class GameObjectManager {

    public static void initStatics() {
    }
}
