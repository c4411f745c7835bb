/*
 * Shows the daily-reward screen by forwarding lifecycle, update, paint and pointer calls to a
 * GuiDailyRewardManager. A screen-local ButtonSelector handles keys while the screen is active.
 * enter disables the parent view's selector and registers the rewards button, and exit re-enables
 * the parent's selector. Key 118 becomes a pointer press and release at the selected button's
 * screen point.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GuiDailyRewardManager;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;
import com.taltavik.newgameproject.shop.SidePacksManager;

public class GuiScreenDailyReward extends GuiScreens {

    boolean blockDeallocation = false;
    GuiDailyRewardManager guiDailyRewardManager;
    private ButtonSelector buttonSelector;

    public GuiScreenDailyReward(int layoutID, String[] imageNames, GUIGameView parentView) {
        super(layoutID, imageNames, parentView);
        // Static reward assets are loaded before the manager that uses them is built.
        GuiDailyRewardManager.loadAssest();
        guiDailyRewardManager = new GuiDailyRewardManager();
        buttonSelector = new ButtonSelector();
    }

    public static void exitScreen() {
        // Returns to the main map screen only when no side-pack popup was shown instead.
        if (!SidePacksManager.showPopUp((GUIGameView) GameManager.currentView)) {
            if (GameManager.currentView != null)
                ((GUIGameView) GameManager.currentView).setMainGUIMapScreen();
        }
    }

    public static void _deallocateStatic() {

    }

    @Override
    public void _deallocateClass() {
        // Re-entry guard, cleared at the end so that a later call runs again.
        if(blockDeallocation) return;
        blockDeallocation = true;
        if(guiDailyRewardManager != null)
        guiDailyRewardManager._deallocateClass();
        guiDailyRewardManager = null;
        if(buttonSelector != null)
        buttonSelector._deallocateClass();
        buttonSelector = null;
        super._deallocateClass();
        blockDeallocation = false;
    }

    /**
     * Frees only the manager's resources; the selector survives for a later enter.
     */
    public void deallocate(boolean resume) {
        if (guiDailyRewardManager != null)
            guiDailyRewardManager.deallocate();
        super.deallocate(resume);
    }

    public void enter() {
        super.enter();
        if (guiDailyRewardManager != null)
            guiDailyRewardManager.enter();
        if (buttonSelector != null) {
            // Keys now drive only this screen's selector until exit re-enables the parent's.
            parentView.buttonSelector.disable();
            buttonSelector.addButton(GuiDailyRewardManager.dailyRewards);
        }
    }

    public void animationStateComplete(int trackIndex) {

    }

    public void onBackKey() {

    }

    public void pointerPressed(int pointerID, int x, int y) {
        if (guiDailyRewardManager != null)
            guiDailyRewardManager.pointerpress(x, y);

    }

    public void pointerDragged(int pointerID, int x, int y) {

    }

    public boolean pointerReleased(int pointerID, int x, int y) {
        if (guiDailyRewardManager != null)
            guiDailyRewardManager.pointerRelease(x, y);
        // Always reports the release as not consumed.
        return false;
    }

    public void update() {
        super.update();
        if (buttonSelector != null)
            buttonSelector.update();
        if (guiDailyRewardManager != null)
            guiDailyRewardManager.update();
    }

    public void paintGUI(PolygonSpriteBatch spriteBatch) {
        super.paintGUI(spriteBatch);
        if (guiDailyRewardManager != null)
            guiDailyRewardManager.paint(spriteBatch);
        if (buttonSelector != null)
            buttonSelector.paint(spriteBatch);

    }

    public void exit() {
        if (parentView.buttonSelector != null) {
            parentView.buttonSelector.enable();

        }
    }

    public void keyPressed(int keyID) {
        if (buttonSelector != null) {
            buttonSelector.keyPressed(keyID);
            // Key 118 acts as a tap on the selected button and then registers the claim button
            // with the selector, passing false.
            if (keyID == 118 && buttonSelector.getSelectedButton() != null) {
                pointerPressed(0, (int) buttonSelector.getSelectedButton().getScreenPosX(), (int) buttonSelector.getSelectedButton().getScreenPosY());
                buttonSelector.addButton(GuiDailyRewardManager.claimCollisionSpine, false);
            }
        }
    }

    public void keyReleased(int keyID) {
        if (buttonSelector != null) {
            buttonSelector.keyReleased(keyID);
            // Matching release at the same point as the key-118 press.
            if (keyID == 118 && buttonSelector.getSelectedButton() != null) {
                pointerReleased(0, (int) buttonSelector.getSelectedButton().getScreenPosX(), (int) buttonSelector.getSelectedButton().getScreenPosY());
            }
        }
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }
}
