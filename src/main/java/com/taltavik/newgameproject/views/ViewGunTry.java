package com.taltavik.newgameproject.views;

import com.taltavik.newgameproject.menu.EmptyGameView;
import com.taltavik.newgameproject.Game;

/**
 * The gun try view (524), opened after a "guntry" rewarded ad. Nothing in this game's flow switches to it; it shows nothing and Back leaves it.
 */
public class ViewGunTry extends EmptyGameView {
    public static void startGunTryMap() {
        Game.changeView(524);
    }

    public ViewGunTry() {
        ID = 524;
    }
}
