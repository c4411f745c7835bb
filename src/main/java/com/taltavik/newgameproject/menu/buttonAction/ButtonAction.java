package com.taltavik.newgameproject.menu.buttonAction;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;

/**
 * One action a GUI button runs ("type>value" in a button's action attributes, see
 * GUIButtonToggle.setUpActionsList): each kind is a subclass built from its value string.
 */
public abstract class ButtonAction {

    /**
     * Runs the action for the button that triggered it (null when not run by a button).
     */
    public abstract void execute(PolygonMap map, GUIButtonAbstract button);
}
