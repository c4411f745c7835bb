package com.taltavik.newgameproject.views;

import com.taltavik.newgameproject.menu.EmptyGameView;

/**
 * The crate select views (526 to 529). Nothing in this game's flow switches to it; it shows nothing and Back leaves it.
 */
public class ViewCrateSelect extends EmptyGameView {
    public ViewCrateSelect(int viewID) {
        ID = viewID;
    }
}
