package com.taltavik.newgameproject.menu.multiStateButtons;

/**
 * The equip button of the shooter gun menus. Nothing in this game builds it; it keeps no static state for the reset to clear.
 */
public class EquipButton {

    public static void _initStatic() {
    }
}
