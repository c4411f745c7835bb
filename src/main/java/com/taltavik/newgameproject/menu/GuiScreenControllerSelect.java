package com.taltavik.newgameproject.menu;

import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;

/**
 * The controller select screen of GUIGameView; it adds nothing to a plain screen.
 */
public class GuiScreenControllerSelect extends GuiScreens {

    public GuiScreenControllerSelect(int id, String[] nextScreens, GUIGameView parentView) {
        super(id, nextScreens, parentView);
    }
}
