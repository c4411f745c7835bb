package com.taltavik.newgameproject;

/**
 * The arrow pointing at an off-screen target (a shooter leftover). Nothing in this game places one,
 * so it keeps no static state for the level reset to clear.
 */
public class DirectionPointer {

    public static void _initStatic() {
    }
}
