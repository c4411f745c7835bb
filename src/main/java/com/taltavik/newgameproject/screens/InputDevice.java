package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.controllers.Controller;

/**
 * One input device a player can claim on the controller screens: the keyboard, or a connected
 * controller.
 */
public class InputDevice {
    public final boolean isKeyboard;
    public final Controller controller;

    public InputDevice(boolean isKeyboard) {
        this.isKeyboard = isKeyboard;
        this.controller = null;
    }

    public InputDevice(Controller controller) {
        this.isKeyboard = false;
        this.controller = controller;
    }

    /**
     * The name shown in the device lists.
     */
    @Override
    public String toString() {
        return isKeyboard ? "Keyboard" : controller.getName();
    }
}
