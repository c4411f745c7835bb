/*
 * Singleton view that marks positions of one tracked GameObject and paints each mark as a small
 * red square. Pressing key code 153 copies the object's current position into a new Point and
 * records the time. Releasing that key more than RESET_TIME milliseconds after the latest press
 * clears every mark. setObject must be called before the key is pressed, since keyPressed reads
 * gameObject.position.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public class DebugPositionMarker extends GameView {
    /**
     * Milliseconds the key must be held, measured from the latest press, for its release to clear
     * all marks.
     */
    private static final int RESET_TIME = 2000;
    private static DebugPositionMarker instance = null;
    /**
     * Static, so one tracked object is shared by the view; _deallocateStatic tears it down as
     * well.
     */
    private static GameObject gameObject;
    private ArrayList<Point> markerObjectPos = new ArrayList<>();
    boolean blockDeallocation = false;
    /**
     * Time of the latest key-153 press, compared against the release time.
     */
    private long savedTime;

    private DebugPositionMarker() {

    }

    /**
     * Tears down the object passed to setObject as well as the view.
     */
    public static void _deallocateStatic() {
        if (instance != null) {
            instance._deallocateClass();
        }
        instance = null;
        if (gameObject != null) {
            gameObject._deallocateClass();
        }
        gameObject = null;
    }

    public static DebugPositionMarker getInstance() {
        if (instance == null) {
            instance = new DebugPositionMarker();
        }

        return instance;
    }

    public static void setObject(GameObject object) {
        gameObject = object;
    }

    /**
     * Deallocates each stored Point before emptying and dropping the list.
     */
    @Override
    public void _deallocateClass() {
        if (blockDeallocation) {
            return;
        }
        blockDeallocation = true;
        if (markerObjectPos != null) {
            for (int i = 0; i < markerObjectPos.size(); i++) {
                if (markerObjectPos.elementAt(i) != null) {
                    markerObjectPos.elementAt(i)._deallocateClass();
                }
            }
            markerObjectPos.removeAllElements();
        }
        markerObjectPos = null;
        blockDeallocation = false;
    }

    @Override
    public void update() {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, float alpha) {
        // Positions are stored in world units and shifted by the map's world position. For
        // example, a mark at (500, 300) with the map at (200, 100) is drawn at (300, 200) as a
        // 10×10 square.
        for (int i = 0; i < markerObjectPos.size(); i++) {
            Bitmap.fillColor(polygonSpriteBatch, markerObjectPos.elementAt(i).x - PolygonMap.getInstance().mapPositionInWorldCordinates.x, markerObjectPos.elementAt(i).y - PolygonMap.getInstance().mapPositionInWorldCordinates.y, 10, 10, 255, 0, 0, 255);
        }
    }

    @Override
    public void paintGUI(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void paint3D(ModelBatch batch) {

    }

    @Override
    public void keyPressed(int keyCode, int specialCode) {
        if (keyCode == 153) {
            savedTime = PlatformService.currentTimeMillis();
            // A new Point holds the coordinates at press time, so later movement of the object
            // doesn't move the mark.
            markerObjectPos.addElement(new Point(gameObject.position.x, gameObject.position.y));
        }
    }

    @Override
    public void keyReleased(int keyCode, int specialCode) {
        long currentTime = PlatformService.currentTimeMillis();
        // Example: a press at 0 ms and a release at 2500 ms clears everything, including the mark
        // just added, while a release at 1500 ms keeps it.
        if (currentTime - savedTime > RESET_TIME && keyCode == 153) {
            markerObjectPos.removeAllElements();
        }

    }

    @Override
    public void keyRepeated(int keyCode, int specialCode) {

    }

    @Override
    public void pointerPressed(int pId, int x, int y) {

    }

    @Override
    public void pointerReleased(int pId, int x, int y) {

    }

    @Override
    public void pointerDragged(int pId, int x, int y) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void deallocate() {
        // This instance is torn down first, and only then does
        // DeallocateStatic._deallocateAllStatics run.
        _deallocateClass();
        DeallocateStatic._deallocateAllStatics();
    }

    @Override
    public void handleSwipe(int count, int swipeID) {

    }

    @Override
    public void userInputReceived(int selectionId, String text) {

    }

    @Override
    public void userSelectionReceived(int selectionId, int index, String[] selectedValue) {

    }

    @Override
    public void onBackKey() {

    }
}
