package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * Pooled effect from BitmapCacher.specialVFXResource for the special customers: the marks over a
 * hide-food or random-food customer, the magician's laser ends and the random-food swap. Works like
 * VFX: a negative trackIndex loops until the caller removes it, otherwise the effect removes itself
 * when its animation completes.
 */
public class SpecialCustomerVFX extends GameObject {
    public static ObjectPool pool;

    public static final int CUSTOMER_HIDE_FOOD = PlatformService.getHashCode("customerHideFood");
    public static final int CUSTOMER_RANDOM_FOOD = PlatformService.getHashCode("customerRandomFood");

    private SkeletonAnimation vfxAnimation;
    private Entity caller;

    public SpecialCustomerVFX() {
        super(425);
        initialize();
    }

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
        vfx.initialize(INDEX, x, y, trackIndex, rotation, scale, caller);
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

    private void initialize(int INDEX, float x, float y, int trackIndex, float rotation, float scale, Entity caller) {
        position.x = x;
        position.y = y;
        velocity.set(0, 0);
        type = INDEX;
        setScale(scale);
        this.rotation = rotation;
        this.caller = caller;
        if (caller != null) {
            baseDrawOrder = caller.baseDrawOrder + 1;
            drawOrder = caller.drawOrder + 1;
        }
        animation = vfxAnimation;
        animation.skeletonAnimation.skeleton.setToSetupPose();
        animation.setState(INDEX, true, trackIndex);
        updateObjectBounds();
        animation.updateFrame();
        setRemove(false);
        isGUIEntity = GameManager.currentView.ID != 500;
        hide = false;
    }

    @Override
    public void initialize() {
        vfxAnimation = new SkeletonAnimation(this, BitmapCacher.specialVFXResource);
    }

    @Override
    public void update() {
        animation.skeletonAnimation.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.updateFrame();
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        if (hide) {
            return;
        }
        SpineSkeleton.paint(polygonSpriteBatch, animation.skeletonAnimation.skeleton, cameraPoint);
    }

    @Override
    public void animationStateComplete(int trackIndex) {
        setRemove(true);
    }

    @Override
    public void animationEvent(int trackIndex, float time, String strEvent) {
    }

    @Override
    public void _deallocateClass() {
        caller = null;
        if (vfxAnimation != null) {
            vfxAnimation.deallocate();
        }
        vfxAnimation = null;
        super._deallocateClass();
    }

    @Override
    public void deallocate() {
        caller = null;
    }

    @Override
    public void onDestroy() {
        caller = null;
        pool.reclaimObject(this);
    }

    @Override
    public void updateObjectBounds() {
        left = position.x - 10;
        right = position.x + 10;
        top = position.y - 10;
        bottom = position.y + 10;
    }

    @Override
    public boolean shouldUpdateObject(Rect cameraRect) {
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect r) {
        return true;
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    @Override
    public void resetGameObject() {
        velocity.set(0, 0);
    }

    @Override
    public void delayedUpdate() {
    }
}
