package com.taltavik.platform.inputmapping;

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
}
