package com.taltavik.newgameproject.menu.viewMenuAndScreens;

import com.taltavik.newgameproject.menu.EmptyGameView;

/**
 * The main menu of the shooter menus (508). Nothing in this game's flow switches to it; it shows nothing and Back leaves it.
 */
public class ViewMenu extends EmptyGameView {
    /**
     * firstTime marks the first menu entry of a run (StaticInitializer clears it); exitGame asks
     * GUIGameView to leave the game.
     */
    public static boolean firstTime;
    public static boolean exitGame;

    public static void _initStatic() {
        exitGame = false;
    }

    public ViewMenu() {
        ID = 508;
    }
}
