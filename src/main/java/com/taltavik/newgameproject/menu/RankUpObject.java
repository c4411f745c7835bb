package com.taltavik.newgameproject.menu;

/**
 * The rank-up animation of the shooter menus. Nothing in this game builds it; the launch reset
 * has nothing of it to clear.
 */
public class RankUpObject {

    public static void _initStatic() {
    }
}
