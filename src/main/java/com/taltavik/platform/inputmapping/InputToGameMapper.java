package com.taltavik.platform.inputmapping;

import com.taltavik.newgameproject.screens.InputDevice;

/**
 * Says where keyboard and gamepad input goes: in GUI mode (menus, pause and result screens) it
 * drives the GUI, otherwise it becomes game actions of the players (ControllerManager).
 */
public class InputToGameMapper {

    private static boolean guiMode = true;

    public static void setGUIMode(boolean on) {
        guiMode = on;
    }

    public static boolean isGUIMode() {
        return guiMode;
    }

    /**
     * The keyboard and gamepad mappings in use; null while none is set up.
     */
    public InputDeviceMappingAbstract keyboardMapping, controllerMapping;

    /**
     * Name of the keyboard key bound to the action, "" with no keyboard mapping.
     */
    public String getKeyboardKey(AG2Action action) {
        return keyboardMapping != null ? keyboardMapping.getKeyName(action) : "";
    }

    /**
     * Name of the gamepad button bound to the action, "" with no gamepad mapping.
     */
    public String getControllerKey(AG2Action action) {
        return controllerMapping != null ? controllerMapping.getKeyName(action) : "";
    }

    /**
     * The device each player slot claimed on ScreenControllerConfig; null for a free slot.
     */
    public InputDevice[] playerDevices;

    public void setCustomMapping(InputDevice[] playerDevices) {
        this.playerDevices = playerDevices;
    }
}
