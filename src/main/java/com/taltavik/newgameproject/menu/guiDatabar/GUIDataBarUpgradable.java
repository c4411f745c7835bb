package com.taltavik.newgameproject.menu.guiDatabar;

/**
 * An upgrade bar of the shooter menus (PolygonMap.guiDataBarUpgradableList). Nothing in this game
 * builds one.
 */
public class GUIDataBarUpgradable {

    public void _deallocateClass() {
    }
}
