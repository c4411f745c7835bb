package com.taltavik.ext_gamemanager;

/**
 * One button of a dialog the extension game manager asks the game to show; the game passes the
 * buttons on to the platform dialog as they are.
 */
public class DialogBoxButtonInfo {
}
