/*
 * Shows a starter-pack popup over a darkened screen, sending pointer presses and each frame's
 * update and paint to a StarterPackObject. While the popup is open, the parent view's
 * ButtonSelector is disabled. A local ButtonSelector holding the pack's collision skeleton takes
 * keyboard and mouse focus instead, and exit enables the parent selector again. setReferencingItem
 * chooses which pack is shown and clears the popup flag on every pack in
 * SidePacksManager.allPacks. Key code 118 on the selected button is replayed as a pointer press or
 * release at that button's screen position.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;
import com.taltavik.newgameproject.shop.ActivePacksAndTimeInfo;
import com.taltavik.newgameproject.shop.SidePacksManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

public class GuiScreenStarterPack extends GuiScreens {

    /**
     * Set while _deallocateClass runs, so a re-entrant call during teardown returns at once
     * instead of freeing the children twice.
     */
    boolean blockDeallocation = false;
    /**
     * Created eagerly with this screen as its owner, so update, paint and pointerPressed use it
     * without null checks until _deallocateClass drops it.
     */
    public StarterPackObject starterPackObject = new StarterPackObject(this);
    private ButtonSelector buttonSelector = new ButtonSelector();

    public GuiScreenStarterPack(int i, String[] strings, GUIGameView nv) {
        super(i, strings, nv);
    }

    /**
     * Frees the pack object and selector before the superclass, then clears the guard so a later
     * call can run again.
     */
    public void _deallocateClass() {
        if (blockDeallocation) {
            return;
        }
        blockDeallocation = true;
        if (starterPackObject != null) {
            starterPackObject._deallocateClass();
        }
        starterPackObject = null;
        if (buttonSelector != null) {
            buttonSelector._deallocateClass();
        }
        buttonSelector = null;
        super._deallocateClass();
        blockDeallocation = false;
    }

    public static void _deallocateStatic() {
    }

    /**
     * Unlike _deallocateClass, this keeps the starterPackObject reference and only calls its
     * deallocate.
     */
    public void deallocate(boolean isDeallocated) {
        super.deallocate(isDeallocated);
        if (starterPackObject != null) {
            starterPackObject.deallocate();
        }
    }

    @Override
    public void onBackKey() {

    }

    @Override
    public void enter() {
        if (buttonSelector != null) {
            if (starterPackObject != null) {
                // The parent selector is turned off so keys move focus only among this popup's
                // buttons, and the pack's collision skeleton becomes the selectable target.
                starterPackObject.playSound = false;
                parentView.buttonSelector.disable();
                buttonSelector.addButton(starterPackObject.collisionSpine, true);
            }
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
        // Only presses reach the pack object; drags and releases are ignored on this screen.
        starterPackObject.pointerPress(pointerId, x, y);
    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {
    }

    @Override
    public boolean pointerReleased(int pointerId, int x, int y) {
        return false;
    }

    @Override
    public void update() {
        super.update();
        starterPackObject.update();
        if (buttonSelector != null) {
            buttonSelector.update();
        }
    }

    @Override
    public void paintGUI(PolygonSpriteBatch gl) {
        super.paintGUI(gl);

        // Covers the whole screen rectangle with a fill after the superclass has painted, so the
        // pack and its selection highlight draw above the rest of the GUI.
        Bitmap.fillColor(gl, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, 210);
        starterPackObject.paint(gl);

        if (buttonSelector != null) {
            buttonSelector.paint(gl);
        }

    }

    @Override
    public void exit() {
        SidePacksManager.stopClick.activate();

        // Hands input focus back to the parent view's selector now that the popup is closing.
        if (parentView.buttonSelector != null) {
            parentView.buttonSelector.enable();
        }
    }

    /**
     * Must be called before the popup is used, because the animation choice depends on the item's
     * type; the given item's popup flag is cleared first, and then every pack's flag.
     */
    public void setReferencingItem(ActivePacksAndTimeInfo referingItem) {
        starterPackObject.referingItem = referingItem;
        starterPackObject.setAnimationAccordingToType();
        referingItem.showPopup = false;

        //turn off the popup of every side pack
        Iterator iter = SidePacksManager.allPacks.getIterator();
        while (iter.moveNext()) {
            // The iterator yields keys, so each pack is fetched from the dictionary by key and
            // cast before its flag is cleared.
            ActivePacksAndTimeInfo activePack = (ActivePacksAndTimeInfo) ((DictionaryKeyValue) SidePacksManager.allPacks).get(iter.currentElement());
            activePack.showPopup = false;
        }
    }

    /**
     * The selector handles the key first, so focus can move before code 118 fires; the press then
     * uses pointer id 0 and the selected button's position truncated to int.
     */
    public void keyPressed(int keyCode) {
        if (buttonSelector != null) {
            buttonSelector.keyPressed(keyCode);

            if (keyCode == 118) {
                if (buttonSelector.getSelectedButton() != null) {
                    pointerPressed(0, (int) buttonSelector.getSelectedButton().getScreenPosX(), (int) buttonSelector.getSelectedButton().getScreenPosY());
                }
            }
        }
    }

    /**
     * Mouse hover updates the local selector's focus.
     */
    @Override
    public void mouseMoved(int modelX, int modelY) {
        if (buttonSelector != null) {
            buttonSelector.mouseMoved(modelX, modelY);
        }
    }

    /**
     * Release goes through pointerReleased, which does nothing on this screen and returns false.
     */
    public void keyReleased(int keyCode) {
        if (buttonSelector != null) {
            buttonSelector.keyReleased(keyCode);

            if (keyCode == 118) {
                if (buttonSelector.getSelectedButton() != null) {
                    pointerReleased(0, (int) buttonSelector.getSelectedButton().getScreenPosX(), (int) buttonSelector.getSelectedButton().getScreenPosY());
                }
            }
        }

    }
}
