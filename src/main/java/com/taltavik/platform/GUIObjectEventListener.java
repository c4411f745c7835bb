package com.taltavik.platform;

import com.taltavik.gamemanager.GUIObject;

/**
 * Told by an animated GUI object when it is clicked and when a press leaves it.
 */
public interface GUIObjectEventListener {
    boolean onGUIObjectClicked(GUIObject object);

    boolean onGUIObjectExited(GUIObject object);
}
