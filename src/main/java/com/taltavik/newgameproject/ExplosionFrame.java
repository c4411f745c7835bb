package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * The blast area of an explosion (ID 309, kept in the grid cells' explosion lists): a box of the
 * exploding object's size on the given collision layer that lives for a few frames and damages
 * each object it touches once. The explosion effect plays where it is made.
 */
public class ExplosionFrame extends GameObject {
    private int framesLeft;
    private DictionaryKeyValue<Integer, GameObject> damaged = new DictionaryKeyValue<Integer, GameObject>();

    public ExplosionFrame() {
        super(309);
    }

    public void createExplosionFrame(Point position, float width, float height, String collisionLayer, float damage, VFXData vfx, int frames) {
        this.position.set(position.x, position.y);
        this.damage = damage;
        this.framesLeft = frames;
        left = position.x - width / 2;
        right = position.x + width / 2;
        top = position.y - height / 2;
        bottom = position.y + height / 2;
        collision = new CollisionAABB(this);
        collision.setCollisionLayer(collisionLayer);
        name = "explosionFrame" + getUID();
        if (vfx != null) {
            VFXData.createVFX(vfx, position, false, 1, 0, 1, false, null, false, null);
        }
        PolygonMap.getInstance().addToEntityList(this);
    }

    @Override
    public boolean onCollision(GameObject obj) {
        if (damaged.get(obj.UID) == null) {
            damaged.put(obj.UID, obj);
            obj.takeDamage(this, damage);
        }
        return false;
    }

    @Override
    public void update() {
        if (collision != null) {
            collision.update();
        }
        if (--framesLeft < 0) {
            setRemove(true);
        }
    }

    @Override
    public void updateObjectBounds() {
    }

    @Override
    public void onDestroy() {
        damaged.clear();
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
    }

    @Override
    public void initialize() {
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
}
