package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.platform.Bitmap;

/**
 * The parachute Entity.createParachuteObject hangs an entity from: it falls under its own
 * "gravity" (capped by "maxDownwardVelocity") carrying its children, and on touching the ground it
 * lets them go and is removed.
 */
public class Parachute extends GameObject {
    public static Bitmap bitmap;

    public Parachute(EntityMapInfo entityMapInfo) {
        super(355, entityMapInfo);
        gravity = Float.parseFloat(entityMapInfo.attributes.get("gravity", "0.1"));
        maxVelocityY = Float.parseFloat(entityMapInfo.attributes.get("maxDownwardVelocity", "2"));
        if (bitmap == null) {
            bitmap = new Bitmap("Images/GameObjects/parachute.png");
        }
        if (BitmapCacher.parachuteScale > 0) {
            setScale(BitmapCacher.parachuteScale);
        }
    }

    public static void _initStatic() {
        bitmap = null;
    }

    @Override
    public void initialize() {
    }

    @Override
    public void update() {
        // Children follow through Entity.updateChildren.
        GameObjectUtils.applyGravity(this);
        // The ground is probed under the lowest child; once it is reached the children stay
        // where they landed and the parachute goes.
        float probeY = position.y;
        if (childrenList != null) {
            for (int i = 0; i < childrenList.size(); i++) {
                probeY = Math.max(probeY, childrenList.elementAt(i).bottom);
            }
        }
        CollisionPoly ground = PolygonMap.getInstance().isCollision(position.x, probeY);
        if (ground != null) {
            land();
        }
    }

    private void land() {
        for (int i = childrenList == null ? -1 : childrenList.size() - 1; i >= 0; i--) {
            childrenList.elementAt(i).breakFromParent();
        }
        setRemove(true);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        if (bitmap != null) {
            Bitmap.drawBitmap(polygonSpriteBatch, bitmap, position.x, position.y, rotation, getScaleX(), getScaleY(), cameraPoint);
        }
    }

    @Override
    public void updateObjectBounds() {
        float halfW = bitmap == null ? 10 : bitmap.getWidth() * getScaleX() / 2;
        float h = bitmap == null ? 20 : bitmap.getHeight() * getScaleY();
        left = position.x - halfW;
        right = position.x + halfW;
        top = position.y - h;
        bottom = position.y;
    }

    @Override
    public boolean onCollision(GameObject obj) {
        return false;
    }

    @Override
    public void resetGameObject() {
        velocity.set(0, 0);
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
}
