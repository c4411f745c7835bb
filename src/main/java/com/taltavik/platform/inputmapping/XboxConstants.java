package com.taltavik.platform.inputmapping;

/**
 * Button codes of an Xbox gamepad as Android reports them (KeyEvent.KEYCODE_BUTTON_*), which are
 * the button codes gdx-controllers gives on Android.
 */
public class XboxConstants {
    public static final int A = 96;
    public static final int B = 97;
    public static final int X = 99;
    public static final int Y = 100;
    public static final int L_BUMPER = 102;
    public static final int R_BUMPER = 103;
    public static final int START = 108;
}
