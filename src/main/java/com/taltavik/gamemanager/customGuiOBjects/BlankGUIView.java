package com.taltavik.gamemanager.customGuiOBjects;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GuiSubGameView;
import com.taltavik.platform.ArrayList;

/**
 * Empty sub-view: draws nothing, ignores input and reports false from every pointer and key
 * handler.
 */
public class BlankGUIView extends GuiSubGameView {
    public static BlankGUIView instance;

    public BlankGUIView(int viewId) {
        this.viewId = viewId;
    }

    /**
     * Lazily creates one shared instance with view id 4. Later calls return the same object.
     */
    public static BlankGUIView getInstance() {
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
    public boolean handlePointerReleased(int virtualX, int virtualY, int type) {
        return false;
    }

    @Override
    public boolean handlePointerPressed(int virtualX, int virtualY, int type) {
        return false;
    }

    @Override
    public void onTilt(int angleRatioY, int angleRatioX) {

    }

    @Override
    public boolean keyReleased(int key) {
        return false;
    }

    @Override
    public boolean keyPressed(int key) {
        return false;
    }

    @Override
    public void onFilesLoaded(int width, int height, String[] filePaths) {

    }

    @Override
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

    @Override
    public void onExit() {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public void paintGUI(PolygonSpriteBatch polygonSpriteBatch, float hudUpdatePers) {

    }

    @Override
    public void update() {

    }

    @Override
    public void onHover(int screenX, int screenY) {

    }

    @Override
    public void mouseScrolled(int screenX, int screenY) {

    }

    @Override
    public void mouseMoved(int screenX, int screenY) {

    }

    //Check whether already attached
    public boolean isAttached() {
        // Matches by viewId, not by object, so another sub-view with the same id counts as
        // attached.
        GameView view = GameManager.currentView;
        if (view != null) {
            ArrayList subViews = view.getSubViews();
            for (int i = 0; i < subViews.size(); i++) {
                // Every sub-view must be a GuiSubGameView, otherwise the cast throws
                // ClassCastException.
                if (((GuiSubGameView) subViews.get(i)).viewId == this.viewId) {
                    return true;
                }
            }
        } else {
            // With no current view it reports attached, so show() never calls addSubView on a null
            // view.
            return true;
        }
        return false;
    }

    public void show() {
        if (!isAttached()) {
            // Adds at most one sub-view with this id to the current view.
            GameManager.currentView.addSubView(this);
        }
    }

}
