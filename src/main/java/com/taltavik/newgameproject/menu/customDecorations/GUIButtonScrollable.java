package com.taltavik.newgameproject.menu.customDecorations;

/**
 * A button of the shooter menus' scrolling lists (PolygonMap.scrollableButtons). Nothing in this
 * game builds one.
 */
public class GUIButtonScrollable {

    public void _deallocateClass() {
    }
}
