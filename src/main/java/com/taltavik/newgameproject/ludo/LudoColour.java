/*
 * Integer codes for the four player colours, with WHITE for uncoloured board tiles.
 */
package com.taltavik.newgameproject.ludo;

public class LudoColour {

    public static final int WHITE = -1;
    public static final int YELLOW = 1;
    public static final int RED = 2;
    public static final int GREEN = 3;
    public static final int BLUE = 4;

}
