package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * A fading line (ID 360) that follows a bone of an entity, or the entity itself. Each frame it
 * adds the followed point and drops the oldest beyond its length; after stopEmission it only
 * drops points and is removed when none are left.
 */
public class Trail extends GameObject {
    /**
     * Trail settings by the hash of their spine event name; null until trails are loaded.
     */
    public static DictionaryKeyValue<Integer, TrailJsonData> trailJsonDataTable;

    private TrailJsonData data;
    private Entity caller;
    private Bone bone;
    private boolean emitting = true;
    private ArrayList<Point> points = new ArrayList<Point>();

    public Trail(TrailJsonData data, float x, float y, Bone bone, Entity caller) {
        super(360);
        this.data = data;
        this.bone = bone;
        this.caller = caller;
        position.x = x;
        position.y = y;
        if (caller != null) {
            drawOrder = caller.drawOrder + 1;
        }
    }

    /**
     * One trail per bone the data names on the caller's skeleton (bones it lacks are skipped), or
     * one following the caller when no bone is named. With moveWithBone false and a bone given,
     * only that bone is followed.
     */
    public static void createMultiTrail(TrailJsonData data, float x, float y, boolean moveWithBone, Bone bone, Entity caller) {
        if (bone != null && !moveWithBone) {
            addTrail(new Trail(data, x, y, bone, caller));
            return;
        }
        if (data.boneNames == null || data.boneNames.length == 0 || caller == null || caller.animation == null || caller.animation.skeletonAnimation == null) {
            addTrail(new Trail(data, x, y, null, caller));
            return;
        }
        for (String boneName : data.boneNames) {
            Bone b = caller.animation.skeletonAnimation.skeleton.findBone(boneName);
            if (b != null) {
                addTrail(new Trail(data, x, y, b, caller));
            }
        }
    }

    private static void addTrail(Trail trail) {
        PolygonMap.getInstance().addToEntityList(trail);
    }

    public void stopEmission() {
        emitting = false;
    }

    @Override
    public void initialize() {
    }

    @Override
    public void update() {
        if (bone != null) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        } else if (caller != null) {
            position.x = caller.position.x;
            position.y = caller.position.y;
        }
        if (emitting) {
            points.addElement(new Point(position.x, position.y));
        }
        if (points.size() > data.length || (!emitting && points.size() > 0)) {
            points.removeElementAt(0);
        }
        if (!emitting && points.size() == 0) {
            setRemove(true);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        int n = points.size();
        for (int i = 1; i < n; i++) {
            // older segments are thinner and more transparent
            float f = i / (float) n;
            Point p0 = points.elementAt(i - 1);
            Point p1 = points.elementAt(i);
            Bitmap.drawLine(polygonSpriteBatch, p0.x, p0.y, p1.x, p1.y, Math.max(1, (int) (data.width * f)), data.r, data.g, data.b, (int) (data.a * f), cameraPoint);
        }
    }

    @Override
    public void onDestroy() {
        caller = null;
        bone = null;
    }

    @Override
    public boolean onCollision(GameObject obj) {
        return false;
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void animationStateComplete(int type) {
    }

    @Override
    public void animationEvent(int cinematicType, float time, String animName) {
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }
}
