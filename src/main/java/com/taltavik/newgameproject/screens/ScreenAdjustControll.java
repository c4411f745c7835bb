package com.taltavik.newgameproject.screens;

/**
 * The controller adjust screen of the shooter menus. Nothing in this game builds it; it keeps no static state for the reset to clear.
 */
public class ScreenAdjustControll {

    public static void _initStatic() {
    }
}
