/*
 * Base for a keyboard or controller mapping from integer input codes to AG2Action. Subclasses
 * receive raw key, button and axis events tagged with a player index, record new bindings for an
 * action while recording is on, and save, reset, copy or expose the resulting mapping. The
 * listener field is set here and left to subclasses to use.
 */
package com.taltavik.platform.inputmapping;

import com.badlogic.gdx.controllers.Controller;
import com.taltavik.newgameproject.menu.buttons.GUIButtonToggle;
import com.taltavik.platform.DictionaryKeyValue;

public abstract class InputDeviceMappingAbstract {
    public static final int KEYBOARD_MAPPING = 1;
    public static final int CONTROLLER_MAPPING = 2;

    /**
     * Holds KEYBOARD_MAPPING or CONTROLLER_MAPPING to tell the two kinds of mapping apart.
     */
    public int type;
    public MappingListener listener;


    public abstract boolean isRecording();

    public abstract void keyDown(int keycode, int playerIndex);


    public abstract void keyUp(int keycode, int playerIndex);


    /**
     * Controller events carry the player index as a boxed Integer, while key events pass a plain
     * int.
     */
    public abstract void buttonDown(Controller controller, int buttonCode, Integer playerIndexInteger);


    public abstract void buttonUp(Controller controller, int buttonCode, Integer playerIndexInteger);



    public abstract void axisMoved(Controller controller, int axisCode, float value, Integer playerIndexInteger);



    public abstract void record(int keycode, AG2Action action);



    public abstract void resetMapping();


    /**
     * Recording targets one action and the toggle button that has focus; stopRecording ends it and
     * isRecording reports whether it is active.
     */
    public abstract void startRecording(AG2Action action, GUIButtonToggle focusedButton);


    public abstract void stopRecording();


    public abstract void saveToStorage();


    public abstract DictionaryKeyValue<Integer, AG2Action> getMapping();

    public void setListener(MappingListener mappingListener) {
        this.listener = mappingListener;
    }


    /**
     * The dictionary passed in is the target that the mapping entries are copied into.
     */
    public abstract void copyMap(DictionaryKeyValue<Integer, AG2Action> mapToBeCopiedTo);


    public abstract String getKeyName(AG2Action action);
}
