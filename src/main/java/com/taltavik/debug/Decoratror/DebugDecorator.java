/*
 * Draws an outline of the last box given to SetGrabBox over the map while the view is activated.
 * SetGrabBox puts the corners in order and marks that a box exists; paint shifts that box by the
 * map's world position and draws its four edges. Input, GUI drawing and the other callbacks do
 * nothing.
 */
package com.taltavik.debug.Decoratror;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.DebugView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.platform.Bitmap;

/**
 * Decoration tool run beside the entity editor (F2 switches both). The editor hands it each box
 * the user drags out, in world coordinates; while active it outlines the last box over the map.
 */
public class DebugDecorator extends DebugView {
    /**
     * One shared instance, made by the first getInstance call; Debug registers it under
     * "Decorator" on the desktop.
     */
    private static DebugDecorator instance;
    /**
     * False until the first SetGrabBox, so paint draws nothing before a box exists; nothing sets
     * it back to false.
     */
    private boolean hasGrabBox = false;
    private float left, right, top, bottom;

    private DebugDecorator() {
    }

    public static DebugDecorator getInstance() {
        if (instance == null) {
            instance = new DebugDecorator();
        }
        return instance;
    }

    /**
     * The corners may come in either order; the box is kept as left/right/top/bottom.
     */
    public void SetGrabBox(float x1, float x2, float y1, float y2) {
        left = Math.min(x1, x2);
        right = Math.max(x1, x2);
        top = Math.min(y1, y2);
        // With top the smaller y, bottom - top is never negative: y1 = 50 and y2 = 10 give top 10,
        // bottom 50 and a height of 40.
        bottom = Math.max(y1, y2);
        hasGrabBox = true;
    }

    @Override
    public void update() {
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, float alpha) {
        // Returns when there is no map, because the offset below is read from it.
        if (!isActivated || !hasGrabBox || PolygonMap.getInstance() == null) return;
        // Box is drawn relative to the map: a left edge at world x 300 with the map at x 100 is
        // drawn at x 200.
        float x = left - PolygonMap.getInstance().mapPositionInWorldCordinates.x;
        float y = top - PolygonMap.getInstance().mapPositionInWorldCordinates.y;
        float w = right - left;
        float h = bottom - top;
        // Four strips, each 2 units thick: top, bottom, left and right. The bottom and right
        // strips start at y + h and x + w, so they lie just outside the box.
        Bitmap.fillColor(polygonSpriteBatch, x, y, w, 2, 0, 255, 255, 255);
        Bitmap.fillColor(polygonSpriteBatch, x, y + h, w, 2, 0, 255, 255, 255);
        Bitmap.fillColor(polygonSpriteBatch, x, y, 2, h, 0, 255, 255, 255);
        Bitmap.fillColor(polygonSpriteBatch, x + w, y, 2, h, 0, 255, 255, 255);
    }

    @Override
    public void paintGUI(PolygonSpriteBatch polygonSpriteBatch) {
    }

    @Override
    public void paint3D(ModelBatch batch) {
    }

    @Override
    public void onBackKey() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void pointerReleased(int eventType, int x, int y) {
    }

    @Override
    public void pointerDragged(int eventType, int x, int y) {
    }

    @Override
    public void pointerPressed(int eventType, int x, int y) {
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
    public void userInputReceived(int inputType, String response) {
    }

    @Override
    public void userSelectionReceived(int inputType, int response, String[] strings) {
    }

    /**
     * Nothing beyond the isActivated flag that activate sets; paint checks that flag.
     */
    @Override
    public void onActivate(String viewName) {
    }

    @Override
    public void onDeactivate(String viewName) {
    }
}
