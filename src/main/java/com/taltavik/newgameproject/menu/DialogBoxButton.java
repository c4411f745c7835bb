/*
 * Draws itself each frame, and a press runs the exit shrink inside paint. When the shrink ends the
 * button closes its dialog and reports its index. Size, position, selection highlight and label
 * drawing all come from the wrapped guiObject; the button keeps only the exit state.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.platform.GameGDX;

/**
 * One option button of a DialogBoxView: its nine-patch background with the label over it. A
 * press plays a short shrink (setExitAnim); when it ends the dialog closes and the choice (the
 * button index) goes to GameGDX.userSelectionReceived.
 */
public class DialogBoxButton implements SelectableButton {
    /**
     * Each paint while exiting takes 0.1 off the scale, so from 1 it reaches 0.7 after three or
     * four frames, depending on float rounding.
     */
    private static final float EXIT_SCALE_STEP = 0.1f, EXIT_MIN_SCALE = 0.7f;

    public int index;
    public String label;
    public GUIObject guiObject;
    private NinePatchDrawable background;
    private DialogBoxView dialogBoxView;
    private boolean exiting;
    private float scale = 1;

    public DialogBoxButton(int index, String label, GUIObject guiObject, NinePatchDrawable background, DialogBoxView dialogBoxView) {
        this.index = index;
        this.label = label;
        this.guiObject = guiObject;
        this.background = background;
        this.dialogBoxView = dialogBoxView;
    }

    public void setExitAnim() {
        exiting = true;
    }

    public void paint(PolygonSpriteBatch spriteBatch) {
        // The shrink advances only when paint runs, so a button that is not painted never reports
        // its choice.
        if (exiting) {
            scale -= EXIT_SCALE_STEP;
            // The flag and scale are reset before reporting, so the next paint draws the button
            // full size and does not report again.
            if (scale <= EXIT_MIN_SCALE) {
                exiting = false;
                scale = 1;
                onExitAnimEnd();
            }
        }
        // The selection highlight multiplier is applied on top of the exit scale, and the
        // background is centred on the guiObject's screen position.
        float w = guiObject.getSelectableButtonWidth() * scale * guiObject.selectedBtnScaleMultiplier;
        float h = guiObject.getSelectableButtonHeight() * scale * guiObject.selectedBtnScaleMultiplier;
        background.draw(spriteBatch, guiObject.getScreenPosX() - w / 2, guiObject.getScreenPosY() - h / 2, w, h);
        // This lets the label shrink along with its background.
        guiObject.scale = scale;
        guiObject.paint(spriteBatch);
    }

    /**
     * The dialog leaves the current view before the choice is reported.
     */
    private void onExitAnimEnd() {
        // Without a current view the dialog is not removed, but the choice is still reported.
        if (GameManager.currentView != null)
            GameManager.currentView.removeFromList(dialogBoxView);
        GameGDX.instance.userSelectionReceived(dialogBoxView.ID, index, dialogBoxView.parameters);
    }

    @Override
    public float getScreenPosX() {
        return guiObject.getScreenPosX();
    }

    @Override
    public float getScreenPosY() {
        return guiObject.getScreenPosY();
    }

    @Override
    public float getPositionZ() {
        return 0;
    }

    @Override
    public float getSelectableButtonWidth() {
        return guiObject.getSelectableButtonWidth();
    }

    @Override
    public float getSelectableButtonHeight() {
        return guiObject.getSelectableButtonHeight();
    }

    @Override
    public boolean ignore() {
        return false;
    }

    @Override
    public boolean isBlackLayer() {
        return false;
    }

    @Override
    public boolean isOnPaintGUI() {
        return true;
    }

    @Override
    public void setScaleMultiplier(float scale) {
        guiObject.setScaleMultiplier(scale);
    }

    @Override
    public void buttonSelected(boolean selected) {
        guiObject.buttonSelected(selected);
    }

    @Override
    public void press() {
        // The choice is sent only when the shrink ends, not on press or release.
        setExitAnim();
    }

    @Override
    public void release() {
    }
}
