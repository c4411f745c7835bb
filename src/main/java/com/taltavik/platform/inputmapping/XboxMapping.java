package com.taltavik.platform.inputmapping;

/**
 * Gamepad mapping of an Xbox controller. Buttons are the codes of XboxConstants; stick, d-pad and
 * trigger movements arrive as axis values and are told apart by AxisInput.
 */
public class XboxMapping {

    /**
     * A stick pushed one way, a d-pad direction or a trigger pressed. IDs share one key space with
     * the button codes (InputKeyImages keys both by them), so they start at 1000, above every
     * Android key code.
     */
    public enum AxisInput {
        LEFT_STICK_LEFT(1000),
        LEFT_STICK_RIGHT(1001),
        LEFT_STICK_UP(1002),
        LEFT_STICK_DOWN(1003),
        RIGHT_STICK_LEFT(1004),
        RIGHT_STICK_RIGHT(1005),
        RIGHT_STICK_UP(1006),
        RIGHT_STICK_DOWN(1007),
        DPAD_LEFT(1008),
        DPAD_RIGHT(1009),
        DPAD_UP(1010),
        DPAD_DOWN(1011),
        LEFT_TRIGGER_PRESSED(1012),
        RIGHT_TRIGGER_PRESSED(1013);

        public final int ID;

        AxisInput(int ID) {
            this.ID = ID;
        }
    }
}
