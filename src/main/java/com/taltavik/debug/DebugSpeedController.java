package com.taltavik.debug;

/**
 * Holds the game-speed switches the gestures tool toggles: slow mode and fast mode.
 */
public class DebugSpeedController {
    private static DebugSpeedController instance;

    public boolean isSlowMode = false;
    public boolean isFastMode = false;

    private DebugSpeedController() {
    }

    public static DebugSpeedController getInstance() {
        if (instance == null) {
            instance = new DebugSpeedController();
        }
        return instance;
    }
}
