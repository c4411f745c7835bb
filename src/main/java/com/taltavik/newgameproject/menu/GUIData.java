package com.taltavik.newgameproject.menu;

/**
 * The item and attribute selected in the shooter shop menus. Nothing in this game selects one, so
 * the launch reset has nothing of it to clear.
 */
public class GUIData {

    public static void _initStatic() {
    }
}
