package com.taltavik.newgameproject.screens;

/**
 * The boss fight screen of the shooter levels. Nothing in this game builds it; it keeps no static state for the reset to clear.
 */
public class ScreenBossFight {

    public static void _initStatic() {
    }
}
