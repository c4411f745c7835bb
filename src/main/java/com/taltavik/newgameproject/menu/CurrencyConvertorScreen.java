/*
 * Hosts one currency-convertor panel and its own button selector, and forwards pointer events,
 * animation completions, update and painting to the panel. enter loads the panel, disables the
 * parent view's selector and registers the panel's collision spine as a selectable button. exit
 * frees the panel's assets and re-enables the parent selector. Key 118 turns keyboard selection
 * into a simulated press and release at the selected button's screen position.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;

public class CurrencyConvertorScreen extends GuiScreens {
    boolean blockDeallocation = false;
    CurrencyConvertorObject currencyConvertorObject;
    private ButtonSelector buttonSelector;

    /**
     * Only empty objects are made here. The panel's assets load in enter, each time the screen is
     * entered.
     */
    public CurrencyConvertorScreen(int id, String[] nextScreens, GUIGameView parentView) {
        super(id, nextScreens, parentView);
        currencyConvertorObject = new CurrencyConvertorObject();
        buttonSelector = new ButtonSelector();
    }

    public static void _deallocateStatic() {

    }


    @Override
    public void _deallocateClass() {

        if (blockDeallocation)
            return;
        // Guards against a nested teardown reaching this screen a second time.
        blockDeallocation = true;

        if (currencyConvertorObject != null)
            currencyConvertorObject._deallocateClass();
        currencyConvertorObject = null;
        if (buttonSelector != null)
            buttonSelector._deallocateClass();
        buttonSelector = null;
        super._deallocateClass();
        blockDeallocation = false;

    }

    @Override
    public void onBackKey() {
        // Back goes straight to the main map, without the panel-out animation that the close
        // button plays.
        parentView.setMainGUIMapScreen();
    }

    @Override
    public void enter() {
        super.enter();
        // init must run before addButton, because collisionSpine is only created in init.
        currencyConvertorObject.init(parentView);
        if (buttonSelector != null) {
            // The parent's selector is turned off so that keys move only this screen's selection.
            // exit turns it back on.
            parentView.buttonSelector.disable();
            buttonSelector.addButton(currencyConvertorObject.collisionSpine, true);
        }
    }

    @Override
    public void deallocate(boolean disposeAll) {
        // disposeAll is ignored, and the panel's own deallocate does nothing once its assets are
        // already freed.
        currencyConvertorObject.deallocate();
    }

    @Override
    public void pointerPressed(int id, int x, int y) {
        currencyConvertorObject.pointerpress(x, y);

    }

    @Override
    public boolean pointerReleased(int id, int x, int y) {
        // Button effects come from the release, and the pointerpress this screen forwards to does
        // nothing.
        currencyConvertorObject.pointerRelease(x, y);

        // Always reports the release as not handled.
        return false;
    }

    @Override
    public void pointerDragged(int id, int x, int y) {

    }

    @Override
    public void animationEvent(int trackIndex, float duration, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {
        // Forwarding is required: the panel applies plus, minus, exchange and close only when
        // their press animations complete.
        currencyConvertorObject.animationStateComplete(trackIndex);
    }

    @Override
    public void update() {
        super.update();
        // super.update runs first, then the panel (which recentres its skeleton), then the
        // selector.
        currencyConvertorObject.update();
        if (buttonSelector != null)
            buttonSelector.update();
    }


    @Override
    public void paintGUI(PolygonSpriteBatch ex) {
        super.paintGUI(ex);
        currencyConvertorObject.paintOnGUI(ex);
        if (buttonSelector != null)
            buttonSelector.paint(ex);

    }

    @Override
    public void exit() {
        currencyConvertorObject.deallocate();
        if (parentView.buttonSelector != null)
            parentView.buttonSelector.enable();
    }

    @Override
    public void keyPressed(int keyCode) {
        if (buttonSelector != null) {
            buttonSelector.keyPressed(keyCode);
            // 118 is the key that activates the selected button
            if (keyCode == 118) {
                if (buttonSelector.getSelectedButton() != null)
                    pointerPressed(0, (int) buttonSelector.getSelectedButton().getScreenPosX(), (int) buttonSelector.getSelectedButton().getScreenPosY());
            }
        }
    }

    @Override
    public void keyReleased(int keyCode) {
        if (buttonSelector != null) {
            buttonSelector.keyReleased(keyCode);
            // Releasing the key replays a pointer release at the selected button, which the panel
            // then hit-tests against its bounding boxes.
            if (keyCode == 118) {
                if (buttonSelector.getSelectedButton() != null)
                    pointerReleased(0, (int) buttonSelector.getSelectedButton().getScreenPosX(), (int) buttonSelector.getSelectedButton().getScreenPosY());
            }
        }
    }

}
