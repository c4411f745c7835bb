/*
 * Debug view for a free-scroll mode. A key toggles a FreeScrollObject spawned at the primary
 * player, added to the map's entities and followed by the camera, and while the mode is on, key
 * presses and releases are passed to FreeScrollObject to move it. Another key, or a tap in the
 * screen's centre region, moves all players to the object and ends the mode, handing the camera
 * back to the primary player. Touches in fixed screen regions are translated into the same key
 * codes, so touch and keys share one path.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Iterator;

public class DebugFreeScroller extends DebugView {
    private static DebugFreeScroller instance;

    boolean blockDeallocation = false;

    /**
     * True while the free-scroll object is in the map and followed by the camera; gates forwarding
     * of keys to FreeScrollObject.
     */
    public static boolean showTestObject = false;
    /**
     * Object the camera follows in free-scroll mode; created anew at the primary player each time
     * the mode is switched on.
     */
    public static FreeScrollObject testObjectMoving = null;

    /**
     * Tears down the singleton and the scroll object; getInstance then builds a new instance on
     * demand.
     */
    public static void _deallocateStatic()
    {
        if(instance!=null) instance._deallocateClass();
        instance=null;
        if(testObjectMoving!=null) testObjectMoving._deallocateClass();
        testObjectMoving = null;

    }

    public  static DebugFreeScroller getInstance() {
        if (instance == null) {
            instance = new DebugFreeScroller();
        }
        return instance;
    }

    /**
     * Private so instances come only from getInstance.
     */
    private DebugFreeScroller()
    {
    }

    public void _deallocateClass()
    {

        if(blockDeallocation) return;
        blockDeallocation = true;
        super._deallocateClass();
        blockDeallocation = false;


    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onDeactivate(String reason) {

    }

    @Override
    public void onActivate(String reason) {

    }

    @Override
    public void update() {

    }

    @Override
    public void paint(PolygonSpriteBatch object, float deltaTime) {

    }

    @Override
    public void paint3D(ModelBatch object) {

    }

    @Override
    public void paintGUI(PolygonSpriteBatch object) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void keyPressed(int keyCode, int gc) {
        // toggle free scroll mode
        if (keyCode == 159) {
            // Turning on creates the object at the primary player's current position, so scrolling
            // starts from where the player is.
            showTestObject = !showTestObject;

            if (showTestObject) {
                testObjectMoving = new FreeScrollObject(ViewGameplay.playerQuery.getPrimaryPlayer().position.x, ViewGameplay.playerQuery.getPrimaryPlayer().position.y);
                PolygonMap.getInstance().entities.addElement(testObjectMoving);

                CameraController.setFollowObject(testObjectMoving);
            } else {
                disableFreeScrollMode();
            }
        }

        // move the players to the scroll position
        if (showTestObject && keyCode == 160) {
            // setPlayerPosition clears showTestObject, so the forwarding below is skipped for this
            // key.
            setPlayerPosition();
        }

        if (showTestObject) {
            FreeScrollObject.keyPressed(keyCode);
        }
    }

    @Override
    public void keyReleased(int keyCode, int gc) {
        if (showTestObject) {
            FreeScrollObject.keyReleased(keyCode);
        }
    }

    @Override
    public void keyRepeated(int keyCode, int gc) {

    }

    @Override
    public void pointerPressed(int id, int x, int y) {
        // Checked before the direction regions; the same tap also lies in the DOWN region below,
        // but by then showTestObject is false, so that key is not forwarded.
        if(showTestObject && x > 350 && x < 450 && y > 200 && y < 280){
            setPlayerPosition();
        }

        // Regions are in raw screen pixels; a y of exactly 100 in the middle column, or any point
        // outside these bands, sends nothing.
        if (x < 100 && y > 200 && y < 280)                        //LEFT
            keyPressed(116, 1);
        else if (x > 700 && y > 200 && y < 280)              //RIGHT
            keyPressed(117, 1);
        else if (x > 350 && x < 450 && y < 100)              //UP
            keyPressed(114, 1);
        else if (x > 350 && x < 450 && y > 100)              //DOWN
            keyPressed(115, 1);
    }

    private void setPlayerPosition() {
        // Every player takes the object's position, then each refreshes its animation frame and
        // collision so both match the new spot before the next update.
        ViewGameplay.playerQuery.setPosAll(testObjectMoving.position);
        showTestObject = false;
        Iterator<Player> iterator = ViewGameplay.playerQuery.getAllPlayers().getIterator();
        while (iterator.moveNext()){
            Player p = iterator.currentElement();
            p.animation.updateFrame();
            p.collision.update();
        }
        disableFreeScrollMode();
    }

    /**
     * Removes the object from the map and returns the camera to the primary player.
     */
    private void disableFreeScrollMode() {
        PolygonMap.getInstance().entities.removeElement(testObjectMoving);
        CameraController.setFollowObject(ViewGameplay.playerQuery.getPrimaryPlayer());
    }

    @Override
    public void pointerDragged(int id, int x, int y) {

    }

    @Override
    public void pointerReleased(int id, int x, int y) {
        // Any release stops all four directions, since the lift position may not match the region
        // that was pressed.
        keyReleased(116, 1);
        keyReleased(117, 1);
        keyReleased(114, 1);
        keyReleased(115, 1);
    }

    @Override
    public void handleSwipe(int swipeObjType, int swipeDir) {

    }

    @Override
    public void onBackKey() {

    }

    @Override
    public void userInputReceived(int ID, String userInput) {

    }

    @Override
    public void userSelectionReceived(int ID, int select, String[] options) {

    }
}
