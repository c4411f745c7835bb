package com.taltavik.gamemanager.controller;

import com.taltavik.platform.inputmapping.AG2Action;

/**
 * Receives the game actions of one player from ControllerManager, whatever the input device
 * (keyboard, gamepad or touch stick).
 */
public interface ControllerListener {

    void buttonPressed(AG2Action action);

    void buttonReleased(AG2Action action);

    /**
     * Lets go of every action the listener holds.
     */
    void resetAllButtons();

    /**
     * False when a stick or touch stick should press only its main direction, never two at once.
     */
    boolean diagonalsNeeded();
}
