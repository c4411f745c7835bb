package com.taltavik.newgameproject.menu.viewCharacterSelect;

import com.taltavik.newgameproject.menu.EmptyGameView;

/**
 * The character select view (509). Nothing in this game's flow switches to it; it shows nothing and Back leaves it.
 */
public class ViewCharacterSelect extends EmptyGameView {
    public ViewCharacterSelect() {
        ID = 509;
    }
}
