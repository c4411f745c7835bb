package com.taltavik.newgameproject.menu.viewMenuAndScreens;

import com.taltavik.newgameproject.menu.EmptyGameView;

/**
 * The controller mapping view (523). Nothing in this game's flow switches to it; it shows nothing and Back leaves it.
 */
public class ViewControlsMapping extends EmptyGameView {
    public ViewControlsMapping() {
        ID = 523;
    }
}
