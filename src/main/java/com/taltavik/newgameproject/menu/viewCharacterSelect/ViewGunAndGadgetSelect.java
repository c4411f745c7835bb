package com.taltavik.newgameproject.menu.viewCharacterSelect;

/**
 * The gun and gadget select of the shooter menus. Nothing in this game builds it; it keeps no
 * static state for the launch reset to clear.
 */
public class ViewGunAndGadgetSelect {

    public static void _initStatic() {
    }
}
