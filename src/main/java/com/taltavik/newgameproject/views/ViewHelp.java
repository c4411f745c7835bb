package com.taltavik.newgameproject.views;

import com.taltavik.newgameproject.menu.EmptyGameView;

/**
 * The help view (504). Nothing in this game's flow switches to it; it shows nothing and Back leaves it.
 */
public class ViewHelp extends EmptyGameView {
    public ViewHelp() {
        ID = 504;
    }
}
