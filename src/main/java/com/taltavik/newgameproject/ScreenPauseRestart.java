package com.taltavik.newgameproject;

/**
 * The pause screen's stamina pop-up for restarting a level (ScreenPause.popUpStamina). Nothing in
 * this game opens it, so it holds nothing to release.
 */
public class ScreenPauseRestart {

    public void _deallocateClass() {
    }

    public void deallocate() {
    }
}
