/*
 * A pooled fire effect object (ID 358) that plays BitmapCacher.FireVFXResource as a skeleton
 * animation. initFireVFXPool hands any earlier pool to Bullet.deallocatePool, then fills a new
 * pool with five instances. Each instance builds its animation in the constructor. Each update
 * advances the animation frame. Completing an animation state flags the object for removal, and
 * onDestroy then passes it back to the pool.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.SpineSkeleton;

/**
 * Pooled fire effect played from BitmapCacher.FireVFXResource. Each pooled instance builds its
 * skeleton once; a used effect goes back to the pool when its animation completes.
 */
public class FireVFX extends GameObject {
    public static ObjectPool pool;

    public FireVFX() {
        super(358);
        initialize();
    }

    public static void _initStatic() {
        pool = null;
    }

    /**
     * Must run before any effect can be destroyed, because onDestroy calls reclaimObject on pool
     * and a null pool would throw; a failure while building the pool is only printed.
     */
    public static void initFireVFXPool() {
        try {
            Bullet.deallocatePool(pool, FireVFX.class);
            pool = new ObjectPool();
            pool.addToPool(FireVFX.class, 5);
        } catch (Exception e) {
            Debug.print("Error creating Fire VFX Pool");
            e.printStackTrace();
        }
    }

    @Override
    public void initialize() {
        animation = new SkeletonAnimation(this, BitmapCacher.FireVFXResource);
    }

    @Override
    public void update() {
        animation.updateFrame();
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        // hide suppresses drawing only; update still advances the animation, so a hidden effect
        // can still complete and return to the pool.
        if (!hide) {
            SpineSkeleton.paint(polygonSpriteBatch, animation.skeletonAnimation.skeleton, cameraPoint);
        }
    }

    @Override
    public void animationStateComplete(int type) {
        setRemove(true);
    }

    @Override
    public void onDestroy() {
        pool.reclaimObject(this);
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
    public void animationEvent(int cinematicType, float time, String animName) {
    }

    /**
     * Returning false keeps the effect out of the grid cells, which matches onCollision ignoring
     * every object.
     */
    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }
}
