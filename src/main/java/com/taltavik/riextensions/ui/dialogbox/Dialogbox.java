package com.taltavik.riextensions.ui.dialogbox;

/**
 * A dialog the extensions show and close.
 */
public interface Dialogbox {
    void show();

    void dismiss();
}
