package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.platform.PlatformService;

/**
 * A VFX drawn from BitmapCacher.specialVFXResource for the special customers: the marks over a
 * hide-food or random-food customer, the magician's laser ends and the random-food swap. It
 * behaves as every VFX does (a negative trackIndex loops until the caller removes it) and only
 * keeps its own pool and skeleton.
 */
public class SpecialCustomerVFX extends VFX {
    public static ObjectPool pool;

    public static final int CUSTOMER_HIDE_FOOD = PlatformService.getHashCode("customerHideFood");
    public static final int CUSTOMER_RANDOM_FOOD = PlatformService.getHashCode("customerRandomFood");

    public static void initVFXPool() {
        try {
            pool = new ObjectPool();
            pool.addToPool(SpecialCustomerVFX.class, 10);
        } catch (Exception e) {
            Debug.print("Error creating Special Customer VFX Pool");
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the pool has no free effect.
     */
    public static SpecialCustomerVFX createVFX(int INDEX, float x, float y, boolean moveWithBone, int trackIndex, float rotation, float scale, Entity caller) {
        SpecialCustomerVFX vfx = (SpecialCustomerVFX) pool.newObject(SpecialCustomerVFX.class);
        if (vfx == null) {
            Debug.print("Special Customer VFX Pool Empty");
            return null;
        }
        vfx.initialize(INDEX, x, y, moveWithBone, trackIndex, rotation, scale, false, 1, 1, 1, 1, null, caller, true, false);
        PolygonMap.getInstance().addToEntityList(vfx);
        return vfx;
    }

    public static SpecialCustomerVFX createVFX(int INDEX, Point p, boolean moveWithBone, int trackIndex, Entity caller) {
        return createVFX(INDEX, p.x, p.y, moveWithBone, trackIndex, 0, 1, caller);
    }

    public static SpecialCustomerVFX createVFX(int INDEX, float x, float y, boolean moveWithBone, int trackIndex, Entity caller) {
        return createVFX(INDEX, x, y, moveWithBone, trackIndex, 0, 1, caller);
    }

    public static SpecialCustomerVFX createVFX(int INDEX, Point p, boolean moveWithBone, int trackIndex, float rotation, float scale, Entity caller) {
        return createVFX(INDEX, p.x, p.y, moveWithBone, trackIndex, rotation, scale, caller);
    }

    @Override
    public void initialize() {
        vfxAnimation = new SkeletonAnimation(this, BitmapCacher.specialVFXResource);
    }

    /**
     * The caller is let go first: the customer's mark never takes the customer down with it.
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
