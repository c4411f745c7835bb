/*
 * Acts as a map marker. Once every map object exists, it hands its position to each entity named
 * in its comma-separated belongsTo attribute through addWaitressTargetPosition. It asks to be
 * removed on its first update. It draws nothing except a debug position marker, and it never
 * reports a collision.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;

public class WaitressTargetPosition extends GameObject {
    public WaitressTargetPosition( float x, float y) {
        super(9911);
        // Only this constructor sets position directly; the map-info constructor leaves position
        // to the superclass.
        position = new Point(x, y);
    }

    public WaitressTargetPosition(EntityMapInfo mapInfo) {
        super(9911, mapInfo);
    }

    @Override
    protected void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // A missing attribute registers nothing. Names are split on commas without trimming, so
        // "A, B" looks up "A" and " B", and names absent from entityNameTable are skipped.
        String belongsTo = entityMapInfo.attributes.get("belongsTo");
        if (belongsTo != null) {
            String[] split = belongsTo.split(",");
            for (int i = 0; i < split.length; i++) {
                final String name = split[i];
                Entity entity = PolygonMap.entityNameTable.get(name);
                if (entity != null) {
                    // The same position Point object is passed to every matching entity.
                    entity.addWaitressTargetPosition(position);
                }
            }
        }
    }

    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    boolean blockDeallocation = false;

    @Override
    public void _deallocateClass() {
        // Re-entry guard: a nested call made during teardown returns at once, and the flag is
        // cleared afterward so a later call runs again.
        if (blockDeallocation) return;
        blockDeallocation = true;
        super._deallocateClass();
        blockDeallocation = false;
    }

    public void deallocate() {
    }

    public static void _initStatic() {
    }

    public static void _deallocateStatic() {
    }

    public void updateObjectBounds() {
    }
    public void followPath()
    {
    }
    @Override
    public void initialize() {

    }

    @Override
    public void resetGameObject()
    {

    }

    @Override
    public void update() {
        // Requests removal on the first update this object receives.
        setRemove(true);
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void paint(PolygonSpriteBatch myPolygonSpriteBatch, Point cameraPoint) {
    }

    @Override
    protected void onSwitchEvent(Switch_v2 switchObj, String signalId, float sourceId) {

    }

    @Override
    public void animationEvent(int trackIndex, float elapsedTime, String eventName) {

    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    @Override
    public boolean shouldUpdateObject(Rect bound) {
        // Returns true for any bounds, so this object never opts out of updates on its own.
        return true;
    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    protected void paintDebug(PolygonSpriteBatch myPolygonSpriteBatch, Point cameraPoint) {
        drawPosition(myPolygonSpriteBatch, cameraPoint);
    }

    @Override
    public void onDestroy() {

    }

}
