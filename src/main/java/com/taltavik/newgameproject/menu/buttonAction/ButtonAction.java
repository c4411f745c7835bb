package com.taltavik.newgameproject.menu.buttonAction;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.cinematic.CinematicManager;
import com.taltavik.newgameproject.menu.buttons.ButtonActionToggleButton;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;

/**
 * One thing a GUI button does when used. Buttons read their actions from map attributes written
 * as "type>value" entries (see Utility.getActionsFromTheAttribute); getAction builds the action
 * for one entry.
 */
public abstract class ButtonAction {

    /**
     * Runs the action for the button that triggered it (null when not run by a button).
     */
    public abstract void execute(PolygonMap map, GUIButtonAbstract button);

    public void _deallocateClass() {
    }

    /**
     * Builds the action named by type with its value; an unknown type gives null.
     */
    public static ButtonAction getAction(String type, String value, GUIButtonAbstract button) {
        switch (type) {
            case "toggleButtons":
                return new ButtonActionToggleButton(value);
            case "setParent":
                return new ButtonActionSetParent(value);
            case "allowClickButDisableAction":
                return new ButtonActionAllowClickButDisableAction(value);
            case "showMessage":
                return new ButtonActionShowMessage(value, true);
            case "pausePlayerTuts":
                return new ButttonActionPausePlayerTuts(value);
            case "unhide":
                final String entityName = value;
                return new ButtonAction() {
                    @Override
                    public void execute(PolygonMap map, GUIButtonAbstract button) {
                        Entity e = PolygonMap.entityNameTable.get(entityName);
                        if (e != null)
                            e.hide = false;
                    }
                };
            case "playCinematic":
                final String cinematicName = value;
                return new ButtonAction() {
                    @Override
                    public void execute(PolygonMap map, GUIButtonAbstract button) {
                        Cinematic c = CinematicManager.cinematicList.get(cinematicName);
                        if (c != null)
                            c.activate(button != null ? button.name : null);
                    }
                };
            default:
                Debug.print("ButtonAction: unknown action type " + type);
                return null;
        }
    }
}
