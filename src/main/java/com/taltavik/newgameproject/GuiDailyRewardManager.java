package com.taltavik.newgameproject;

/**
 * The daily reward panel of the shooter menus. Nothing in this game builds it; the reset has
 * nothing of it to clear.
 */
public class GuiDailyRewardManager {

    public static void _init() {
    }
}
