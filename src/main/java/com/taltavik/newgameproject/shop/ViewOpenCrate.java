package com.taltavik.newgameproject.shop;

import com.taltavik.newgameproject.menu.EmptyGameView;

/**
 * The loot crate opening view (525). Nothing in this game's flow switches to it; it shows nothing and Back leaves it.
 */
public class ViewOpenCrate extends EmptyGameView {
    public ViewOpenCrate() {
        ID = 525;
    }
}
