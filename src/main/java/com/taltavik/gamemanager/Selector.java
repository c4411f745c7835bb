package com.taltavik.gamemanager;

/**
 * The in-game selection marker. Only whether it is shown is kept; returning to plain gameplay
 * hides it.
 */
public class Selector {

    public static boolean isShown;

    /**
     * Resets the marker for a new game: hidden.
     */
    public static void initialize() {
        isShown = false;
    }
}
