package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.views.ViewMetaLoop;

/**
 * A VFX drawn from BitmapCacher.vfxTrailResources: the stars flying to the HUD and the meta-loop
 * star trail. It behaves as every VFX does and only keeps its own pool and skeleton.
 */
public class VFXTrail extends VFX {
    public static ObjectPool pool;

    public static void initVFXPool() {
        initVFXPool(20);
    }

    public static void initVFXPool(int size) {
        try {
            pool = new ObjectPool();
            pool.addToPool(VFXTrail.class, size);
        } catch (Exception e) {
            Debug.print("Error creating VFX Trail Pool");
            e.printStackTrace();
        }
    }

    public static void deallocateVFXPool() {
        Bullet.deallocatePool(pool, VFXTrail.class);
        pool = null;
    }

    /**
     * Returns null when the pool has no free effect.
     */
    public static VFXTrail createVFX(int INDEX, float x, float y, boolean moveWithBone, int trackIndex, float rotation, float scale, Entity caller) {
        VFXTrail vfx = (VFXTrail) pool.newObject(VFXTrail.class);
        if (vfx == null) {
            Debug.print("VFX Trail Pool Empty");
            return null;
        }
        vfx.initialize(INDEX, x, y, moveWithBone, trackIndex, rotation, scale, false, 1, 1, 1, 1, null, caller, true, false);
        if (ViewMetaLoop.getInstance() != null) {
            ViewMetaLoop.getInstance().gameObjectArrayList.addElement(vfx);
        } else {
            PolygonMap.getInstance().addToEntityList(vfx);
        }
        return vfx;
    }

    public static VFXTrail createVFX(int INDEX, float x, float y, int trackIndex, Entity caller) {
        return createVFX(INDEX, x, y, false, trackIndex, 0, 1, caller);
    }

    public static VFXTrail createVFX(int INDEX, Point p, boolean moveWithBone, int trackIndex, float rotation, float scale, Entity caller) {
        return createVFX(INDEX, p.x, p.y, moveWithBone, trackIndex, rotation, scale, caller);
    }

    @Override
    public void initialize() {
        vfxAnimation = new SkeletonAnimation(this, BitmapCacher.vfxTrailResources);
    }

    /**
     * The caller is let go first: a trail never takes its caller down with it.
     */
    @Override
    public void _deallocateClass() {
        deallocate();
        super._deallocateClass();
    }

    @Override
    public void onDestroy() {
        deallocate();
        pool.reclaimObject(this);
    }
}
