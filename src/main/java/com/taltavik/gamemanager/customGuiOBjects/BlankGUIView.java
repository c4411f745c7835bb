/*
 * A GUI sub-view that draws and updates nothing and reacts to no input: every override is empty or
 * returns false. It is used as a lazily created shared instance with view id 4. show adds it to
 * the current view's GUI list only when isAttached finds no sub-view there with the same id.
 */
package com.taltavik.gamemanager.customGuiOBjects;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GuiSubGameView;
import com.taltavik.platform.ArrayList;

public class BlankGUIView extends GuiSubGameView {
    /**
     * Set only by getInstance; objects built with the public constructor are separate from it.
     */
    public static BlankGUIView instance;

    public BlankGUIView(int viewId) {
        // viewId is the only state set here, and isAttached compares it against the current view's
        // GUI list.
        this.viewId = viewId;
    }

    public static BlankGUIView getInstance() {
        // The first call creates the instance with viewId 4, and later calls return that same
        // object.
        if (instance == null)
            instance = new BlankGUIView(4);
        return instance;
    }

    @Override
    public void pointerPressed(int drawX, int drawY, int priority) {

    }

    @Override
    public void pointerReleased(int clampToNearFar, int depthBufferX, int depthBufferY) {

    }

    @Override
    public void pointerDragged(int n, int maxApex, int value) {

    }

    @Override
    public boolean pointerReleasedGuiView(int type, int virtualX, int virtualY) {
        return false;
    }

    @Override
    public boolean pointerPressedGuiView(int type, int virtualX, int virtualY) {
        return false;
    }

    public void onTilt(int angleRatioY, int angleRatioX) {

    }

    @Override
    public boolean keyReleasedGuiView(int key) {
        return false;
    }

    @Override
    public boolean keyPressedGuiView(int key) {
        return false;
    }

    public void onFilesLoaded(int width, int height, String[] filePaths) {

    }

    public void onFileLoaded(int width, String filePath) {

    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void deallocate() {

    }

    public void onExit() {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, float alpha) {

    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public void paintGUI(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void update() {

    }

    @Override
    public void mouseMovedGuiView(int screenX, int screenY) {

    }

    public void mouseScrolled(int screenX, int screenY) {

    }

    @Override
    public void mouseMoved(int screenX, int screenY) {

    }

    @Override
    public void paintGUISubViews(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void updateSubViews() {

    }

    @Override
    public void handleSwipe(int key, int repeatCount) {

    }

    @Override
    public void keyPressed(int keyCode, int repeatCount) {

    }

    @Override
    public void keyReleased(int keyCode, int repeatCount) {

    }

    @Override
    public void keyRepeated(int keyCode, int repeatCount) {

    }

    @Override
    public void onBackKey() {

    }

    @Override
    public void userInputReceived(int inputType, String response) {

    }

    @Override
    public void userSelectionReceived(int inputType, int response, String[] strings) {

    }

    //Check whether already attached
    public boolean isAttached() {
        GameView view = GameManager.currentView;
        // With no current view this reports true, which makes show do nothing instead of adding to
        // a missing view.
        if (view != null) {
            ArrayList subViews = view.getGuiList();
            for (int i = 0; i < subViews.size(); i++) {
                // Matches by viewId, not by identity, so any attached GUI sub-view with the same
                // id counts as this one; every list element is cast to GuiSubGameView.
                if (((GuiSubGameView) subViews.elementAt(i)).viewId == this.viewId) {
                    return true;
                }
            }
        } else {
            return true;
        }
        return false;
    }

    public void show() {
        if (!isAttached()) {
            // currentView was non-null when isAttached checked it, since with no current view
            // isAttached returns true.
            GameManager.currentView.addToList(this);
        }
    }

}
