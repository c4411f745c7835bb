package com.taltavik.newgameproject.menu.viewMenuAndScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.menu.GUIGameView;

/**
 * One screen of a GUIGameView (rank up, currency convertor, starter pack, level select...). The
 * view forwards its callbacks to its current screen; a screen overrides the ones it needs, the
 * rest do nothing here.
 */
public class GuiScreens {
    public int ID;
    /**
     * Names handed to the screen at construction (next screens, images, chapters); may be null.
     */
    public String[] nextScreens;
    public GUIGameView parentView;

    public GuiScreens(int id, String[] nextScreens, GUIGameView parentView) {
        this.ID = id;
        this.nextScreens = nextScreens;
        this.parentView = parentView;
    }

    public void _deallocateClass() {
        nextScreens = null;
        parentView = null;
    }

    public void deallocate(boolean disposeAll) {
    }

    public void loadMap() {
    }

    public void enter() {
    }

    public void exit() {
    }

    public void onBackKey() {
    }

    public void update() {
    }

    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
    }

    public void paintGUI(PolygonSpriteBatch polygonSpriteBatch) {
    }

    public void pointerPressed(int pointerId, int x, int y) {
    }

    public void pointerDragged(int pointerId, int x, int y) {
    }

    /**
     * True when the screen used the release.
     */
    public boolean pointerReleased(int pointerId, int x, int y) {
        return false;
    }

    public void keyPressed(int keyCode) {
    }

    public void keyReleased(int keyCode) {
    }

    public void keyRepeated(int keyCode) {
    }

    public void mouseMoved(int modelX, int modelY) {
    }

    public void handleSwipe(int direction, int speed) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void userInputReceived(String input) {
    }

    public void animationEvent(int trackIndex, float time, String eventName) {
    }

    public void animationStateComplete(int trackIndex) {
    }
}
