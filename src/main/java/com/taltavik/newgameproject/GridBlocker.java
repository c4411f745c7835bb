/*
 * Collision regions that other code queries by point. Blockers built from map info get a collision
 * shape from the map bounds and add themselves to a shared static list; isCollision tests a point
 * against every listed blocker. Each update refreshes that shape, and painting draws only the
 * shape.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.collisions.CollisionBlender;
import com.taltavik.platform.ArrayList;

public class GridBlocker extends GameObject {

    /**
     * Created on first use by the map-info constructor; null means no blocker was registered,
     * which isCollision reports as no hit.
     */
    public static ArrayList<GridBlocker> gridBlockerArrayList;
    boolean blockDeallocation = false;
    /**
     * Sets only a position: no collision is created and nothing joins the list, so isCollision
     * never sees this blocker.
     */
    public GridBlocker (float x, float y){
        super(9999);
        this.position = new Point(x,y);
    }

    public GridBlocker(EntityMapInfo mapInfo) {
        super(9910, mapInfo);
        collision = new CollisionBlender(this, mapInfo.bounds);
        if(gridBlockerArrayList==null)
            gridBlockerArrayList = new ArrayList<>();
        gridBlockerArrayList.addElement(this);
    }

    @Override
    public void _deallocateClass() {
        // Re-entry guard: a nested call during super._deallocateClass returns at once, and the
        // flag is cleared afterwards.
        if (blockDeallocation) return;
        blockDeallocation = true;
        super._deallocateClass();
        blockDeallocation = false;
    }

    @Override
    public void deallocate() {

    }

    public static void _initStatic(){
    }

    @Override
    public void initialize() {

    }

    /**
     * Needs collision to be set, which only the map-info constructor does.
     */
    @Override
    public void update() {
        collision.update();
    }

    @Override
    public void delayedUpdate() {

    }

    public void followPath() {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * Scans blockers in creation order and returns true at the first one whose shape contains the
     * point.
     */
    public static boolean isCollision(float x, float y) {
        if(gridBlockerArrayList==null)
            return false;
        for(int i = 0 ; i<gridBlockerArrayList.size(); i++)
            if(gridBlockerArrayList.elementAt(i).isCollisionWithPoint(x,y))
                return true;

        return false;
    }

    @Override
    public void updateObjectBounds()
    {

    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch,Point cameraPosition) {
        collision.paint(polygonSpriteBatch,cameraPosition);
    }


    @Override
    protected void onSwitchEvent(Switch_v2 objSwitch, String eventName, float currentCheckpointState)
    {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void animationEvent(int animationIndex, float timeInAnimation, String eventName) {

    }

    /**
     * Returns true for every box, so box-based update and bounds checks never exclude a blocker.
     */
    @Override
    public boolean shouldUpdateObject(Rect box) {
        return true;
    }
    @Override
    public boolean areObjectBoundsInsideRect(Rect box) {
        return true;
    }

    /**
     * The debug view adds a position marker to the collision shape that normal painting draws.
     */
    @Override
    protected void paintDebug(PolygonSpriteBatch g, Point cameraPosition)
    {
        drawPosition(g, cameraPosition);
        collision.paint(g, cameraPosition);
    }

    public static void _deallocateStatic() {

    }

    @Override
    public void resetGameObject() {

    }


}
