package com.taltavik.riextensions.ui.dialogbox;

/**
 * Told which button of a dialog was clicked, with the runnables the dialog was given.
 */
public interface DialogboxListener {
    void onButtonClicked(int dialogueBoxId, int buttonIndex, Runnable[] runnables);
}
