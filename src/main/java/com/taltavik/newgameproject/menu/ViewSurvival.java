package com.taltavik.newgameproject.menu;

import com.taltavik.newgameproject.Game;

/**
 * The survival mode menu (514). Nothing in this game's flow switches to it; it shows nothing and Back leaves it.
 */
public class ViewSurvival extends EmptyGameView {
    /**
     * Set by Game.changeView2 while the survival menu is built; purchase buttons read it.
     */
    public static boolean isViewSurvival;

    public ViewSurvival() {
        ID = 514;
    }
}
