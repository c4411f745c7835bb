package com.taltavik.riextensions.pushmessage;

/**
 * Told when a push message sends the user out of the game to a URL.
 */
public interface PushMessageExitListener {
    void onURLExit();
}
