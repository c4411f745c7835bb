package com.taltavik.newgameproject.menu;

/**
 * A button the ButtonSelector can move the selection to with keys or a controller: it reports
 * its screen position and size, and reacts to being selected, pressed and released.
 */
public interface SelectableButton {
    float getScreenPosX();

    float getScreenPosY();

    float getPositionZ();

    float getSelectableButtonWidth();

    float getSelectableButtonHeight();

    /**
     * True when the selector must skip this button.
     */
    boolean ignore();

    /**
     * True for a layer that blocks the buttons under it.
     */
    boolean isBlackLayer();

    boolean isOnPaintGUI();

    void setScaleMultiplier(float scale);

    void buttonSelected(boolean selected);

    void press();

    void release();
}
