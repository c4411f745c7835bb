/*
 * Shows the rank-up result screen by wrapping a RankUpObject, which receives pointer press and
 * release, update, paint and teardown. On enter, the object gets the parent view and is
 * initialised, the parent view's selector is disabled, and a local selector is loaded with the
 * object's collision skeleton. On the first update after enter, the parent's selected button is
 * saved and local focus is forced to "boundingbox". On exit, the parent's selector is enabled
 * again and that saved button is restored. Key code 118 on the selected button is replayed as a
 * pointer event, and the back key returns to the main GUI map screen.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;

public class ScreenRankUp extends GuiScreens {
    boolean blockDeallocation = false;

    /**
     * Created in the constructor with the parent view, and reassigned that view on each enter.
     */
    public RankUpObject rankUpObject;
    private ButtonSelector buttonSelector;
    /**
     * Saved on the first update after enter and restored on exit; it is still null if exit comes
     * before any update.
     */
    private SelectableButton prevSelectedButton;
    /**
     * One-shot flag set by enter and cleared by update once focus has been forced onto the local
     * selector.
     */
    private boolean forceButtonsToKeySelector;

    ScreenRankUp(int i, String[] strings, GUIGameView nv) {
        super(i, strings, nv);
        rankUpObject = new RankUpObject(nv);
        buttonSelector = new ButtonSelector();
    }

    /**
     * The guard keeps a re-entrant call from freeing the rank-up object and selector twice.
     */
    public void _deallocateClass() {
        if (blockDeallocation) {
            return;
        }
        blockDeallocation = true;
        if (rankUpObject != null) {
            rankUpObject._deallocateClass();
        }
        rankUpObject = null;
        if (buttonSelector != null) {
            buttonSelector._deallocateClass();
        }
        buttonSelector = null;
        super._deallocateClass();
        blockDeallocation = false;
    }

    public static void _deallocateStatic() {
    }

    @Override
    public void onBackKey() {
        parentView.setMainGUIMapScreen();
    }

    @Override
    public void enter() {
        super.enter();
        // The object receives the current parent view before init runs, so init always sees the
        // view this screen belongs to.
        rankUpObject.parentView = parentView;
        rankUpObject.init();

        if (buttonSelector != null) {
            parentView.buttonSelector.disable();
            buttonSelector.addButton(rankUpObject.collisionSpine, true);
            forceButtonsToKeySelector = true;
        }
    }

    @Override
    public void animationEvent(int trackIndex, float time, String event) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {
        rankUpObject.pointerPress(x,y);
    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public boolean pointerReleased(int pointerId, int x, int y) {
        // Returns false whatever the rank-up object does with the release.
        rankUpObject.pointerRelease(x,y);
        return false;
    }


    @Override
    public void update() {
        // The local selector updates before the superclass, and before the one-time focus hand-off
        // below.
        if (buttonSelector != null) {
            buttonSelector.update();
        }
        super.update();

        if(forceButtonsToKeySelector) {
            // The parent's selection is read before the local selector takes over, so exit can put
            // it back.
            prevSelectedButton = parentView.buttonSelector.getSelectedButton();
            buttonSelector.forceSetSelectableButton("boundingbox");
            forceButtonsToKeySelector = false;
        }
        rankUpObject.update();
    }

    @Override
    public void paintGUI(PolygonSpriteBatch gl) {
        super.paintGUI(gl);

        rankUpObject.paintOnGUI(gl);

        // The selection highlight is drawn only while the shared rank-up skeleton is playing
        // CLAIM_IDLE or CLAIM_PRESS; in every other animation no focus frame is shown.
        if (buttonSelector != null
                && (RankUpObject.rankUpSkeleton.currentAnimation==RankUpObject. CLAIM_IDLE
                || RankUpObject.rankUpSkeleton.currentAnimation==RankUpObject. CLAIM_PRESS)) {
            buttonSelector.paint(gl);
        }
    }

    @Override
    public void deallocate(boolean isDeallocated) {
        // The rank-up object is released before the superclass, the reverse of the starter-pack
        // screen's order.
        rankUpObject.deallocate();
        super.deallocate(isDeallocated);
    }

    @Override
    public void exit() {
        if (parentView.buttonSelector != null) {
            parentView.buttonSelector.enable();
            // Restores the parent's focus to the button that was selected when this screen took
            // over.
            parentView.buttonSelector.forceSetSelectableButton(prevSelectedButton);
        }
    }

    @Override
    public void keyPressed(int keyCode) {
        if (buttonSelector != null) {
            buttonSelector.keyPressed(keyCode);

            // After the selector handles the key, code 118 becomes a press with pointer id 0 at
            // the selected button's position truncated to int.
            if (keyCode == 118) {
                if (buttonSelector.getSelectedButton() != null) {
                    pointerPressed(0, (int)buttonSelector.getSelectedButton().getScreenPosX(), (int)buttonSelector.getSelectedButton().getScreenPosY());
                }
            }
        }
    }

    @Override
    public void keyReleased(int keyCode) {
        if (buttonSelector != null) {
            buttonSelector.keyReleased(keyCode);

            // Matching release for the synthesized press, so the rank-up object receives both
            // halves of a click.
            if (keyCode == 118) {
                if (buttonSelector.getSelectedButton() != null) {
                    pointerReleased(0, (int)buttonSelector.getSelectedButton().getScreenPosX(), (int)buttonSelector.getSelectedButton().getScreenPosY());
                }
            }
        }
    }

    @Override
    public void mouseMoved(int modelX, int modelY) {
        if (buttonSelector != null) {
            buttonSelector.mouseMoved(modelX, modelY);
        }
    }
}
