/*
 * Pooled Spine animation effects that are attached to a calling entity. A createAdditiveVFX
 * overload takes an instance from the static pool, resets it through one of the private initialize
 * methods, and adds it to the meta-loop view's object list or to the PolygonMap entity list. Each
 * update can make the effect follow the caller's position or a skeleton bone. The effect is then
 * painted directly or queued with AdditiveObjectManager. When the animation finishes, the caller
 * is notified, the object is marked for removal, and onDestroy returns it to the pool.
 * initAdditiveVFXPool must run before any create call, because every create dereferences pool.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.views.ViewMetaLoop;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class AdditiveVFX extends GameObject {
    /**
     * Shared by all instances; it stays null until one of the initAdditiveVFXPool methods runs,
     * and it is null again after deallocation.
     */
    public static ObjectPool pool;
    /**
     * Slot passed to AdditiveObjectManager.addToList when painting is deferred. The shorter create
     * overloads default it to 1.
     */
    public int VFXManagerIndex;
    /**
     * Keys made by hashing a fixed name with PlatformService.getHashCode, computed once when the
     * class loads.
     */
    public static final int POWER_UP_BREAK = PlatformService.getHashCode("_powerUpBrk");
    public static final int RANK_UP_BAR_EFFECT = PlatformService.getHashCode("rankUP_effect");
    public static final int PLAYER_LASER_MUZZLE = PlatformService.getHashCode("playerLaser_muzzle");
    public static final int RESPAWN_VFX = PlatformService.getHashCode("_respawn");
    public static final int BOX = PlatformService.getHashCode("_boxOpen");
    public static final int VIP_BOX = PlatformService.getHashCode("_boxOpenVIP");
    public static final int CARD_LEGENDARY = PlatformService.getHashCode("_cardLegendary");
    public static final int CARD_COMMON = PlatformService.getHashCode("_cardCom");
    public static final int CARD_EPIC = PlatformService.getHashCode("_cardEpic");
    public static final int CARD_RARE = PlatformService.getHashCode("_cardRare");
    public static final int COMBO_A = PlatformService.getHashCode("comboA");
    public static final int COMBO_B = PlatformService.getHashCode("comboB");
    public static final int COMBO_C = PlatformService.getHashCode("comboC");
    private boolean moveWithEntity;
    private Entity caller;
    private boolean flipX;
    private boolean moveWithBone;
    private Bone bone;
    public boolean useAdditiveAnim;

    /**
     * Re-entry guard for _deallocateClass, which calls into the caller and may be reached again
     * while already running.
     */
    boolean blockDeallocation = false;

    public AdditiveVFX() {
        super(423);
        animation = new SkeletonAnimation(this, BitmapCacher.AdditiveVFXResource);
        framesToSkip = 1;
        // The time scale is set only here, not in initialize, so it carries over to every reuse of
        // a pooled instance.
        animation.skeletonAnimation.setTimeScale(2f);
    }

    public static void _initStatic() {
        // Only drops the reference; instances still held by an old pool are not deallocated here.
        pool = null;
    }

    public static void _deallocateStatic() {
        if (pool != null) {
            // The pool stores one ArrayList of instances per value, and every element of every
            // list is deallocated before the pool itself.
            Object[] objarr = pool.objects.getAllValues();
            for (int i = 0; i < pool.objects.size(); i++) {
                ArrayList a = (ArrayList) objarr[i];
                for (int j = 0; j < a.size(); j++) {
                    if (a.elementAt(j) != null)
                        ((AdditiveVFX) a.elementAt(j))._deallocateClass();

                }
                // The lists are emptied after their elements are deallocated, so the pool holds no
                // references to freed objects.
                a.removeAllElements();
            }
            pool._deallocateClass();

        }
        pool = null;

    }

    public static void initAdditiveVFXPool() {
        try {
            // pool is assigned before it is filled, so if addToPool throws, the error is only
            // printed and pool keeps the new, possibly part-filled ObjectPool.
            pool = new ObjectPool();
            // Pre-allocates eight instances. Once they are all in use, create calls return null
            // until an effect is reclaimed.
            pool.addToPool(AdditiveVFX.class, 8);

        } catch (Exception e) {
            Debug.print("Error creating Additive VFX Pool");
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    public static void initAdditiveVFXPool(int size) {
        try {
            pool = new ObjectPool();
            pool.addToPool(AdditiveVFX.class, size);
        } catch (Exception e) {
            Debug.print("Error creating Additive VFX Pool");
            e.printStackTrace();
        }
    }

    public static void deallocatePool() {
        // Clean-up is shared with Bullet's pool handling, with this class passed in as the pooled
        // type.
        Bullet.deallocatePool(pool, AdditiveVFX.class);
        pool = null;
    }

    public static AdditiveVFX createAdditiveVFX(int animState, float x, float y, boolean moveWithEntity, int track,
                                                float rotation, float scale, boolean flipX, float r, float g, float b, float a, int VFXManagerIndex, Entity caller, boolean moveWithBone, Bone b1) {
        // Returns null instead of growing the pool when no free instance is left, so callers must
        // check the result.
        AdditiveVFX avfx = (AdditiveVFX) pool.newObject(AdditiveVFX.class);
        if (avfx == null) {
            Debug.print("Additive VFX Pool Empty");
            return null;
        }
        avfx.initialize(animState, x, y, moveWithEntity, track, rotation, scale, flipX, r, g, b, a, VFXManagerIndex, caller, moveWithBone, b1);
        // caller must be non-null: both this line and initialize read its fields.
        avfx.name = "Caller-" + caller.name;

        // While a meta-loop view exists, the effect is updated in that view's object list and
        // never reaches the PolygonMap.
        if (ViewMetaLoop.getInstance() != null) {
            ViewMetaLoop.getInstance().gameObjectArrayList.addElement(avfx);
        } else {
            PolygonMap.getInstance().addToEntityList(avfx);

        }
        return avfx;
    }

    public static AdditiveVFX createAdditiveVFX(int animState, float x, float y, boolean moveWithEntity, int track,
                                                float rotation, float scale, boolean flipX, float r, float g, float b, float a, int VFXManagerIndex, Entity caller, boolean moveWithBone, Bone b1, int drawOrder) {

        AdditiveVFX avfx = (AdditiveVFX) pool.newObject(AdditiveVFX.class);
        if (avfx == null) {
            Debug.print("Additive VFX Pool Empty");
            return null;
        }
        avfx.initialize(animState, x, y, moveWithEntity, track, rotation, scale, flipX, r, g, b, a, VFXManagerIndex, caller, moveWithBone, b1, drawOrder);
        avfx.name = "Caller-" + caller.name;
        // Unlike the first overload, this one always adds to the PolygonMap entity list directly,
        // whether or not a meta-loop view exists. Its initialize sets useAdditiveAnim, so painting
        // is deferred to AdditiveObjectManager.
        PolygonMap.getInstance().entities.addElement(avfx);
        return avfx;
    }

    /**
     * The shorthand overloads fill in defaults: rotation 0, scale 1, no flip, opaque white tint
     * (1,1,1,1), manager slot 1, and no bone.
     */
    public static AdditiveVFX createAdditiveVFX(int animState, float x, float y, int track, Entity caller) {
        return createAdditiveVFX(animState, x, y, false, track, 0, 1f, false, 1f, 1f, 1f, 1, 1, caller, false, null);
    }

    public static AdditiveVFX createAdditiveVFX(int animState, float x, float y, float scale, int track, Entity caller) {
        return createAdditiveVFX(animState, x, y, false, track, 0, scale, false, 1f, 1f, 1f, 1, 1, caller, false, null);
    }

    public static AdditiveVFX createAdditiveVFX(int animState, Point p, boolean moveWithEntity, int track, Entity caller) {
        return createAdditiveVFX(animState, p.x, p.y, moveWithEntity, track, 0, 1f, false, 1f, 1f, 1f, 1, 1, caller, false, null);
    }

    public static AdditiveVFX createAdditiveVFX(int animState, Point p, boolean moveWithEntity, int track, float rotation, float scale, Entity caller) {
        return createAdditiveVFX(animState, p.x, p.y, moveWithEntity, track, rotation, scale, false, 1f, 1f, 1f, 1, 1, caller, false, null);
    }

    public static AdditiveVFX createAdditiveVFX(int animState, Point p, boolean moveWithEntity, int track, float rotation, float scale, boolean flipX, Entity caller) {
        return createAdditiveVFX(animState, p.x, p.y, moveWithEntity, track, rotation, scale, flipX, 1f, 1f, 1f, 1, 1, caller, false, null);
    }

    public static AdditiveVFX createAdditiveVFX(int animState, float x, float y, boolean moveWithEntity, int track, Entity caller) {
        return createAdditiveVFX(animState, x, y, moveWithEntity, track, 0, 1f, false, 1f, 1f, 1f, 1, 1, caller, false, null);
    }

    public static AdditiveVFX createAdditiveVFX(int animState, float x, float y, boolean moveWithEntity, int track, float rotation, float scale, Entity caller) {
        return createAdditiveVFX(animState, x, y, moveWithEntity, track, rotation, scale, false, 1f, 1f, 1f, 1, 1, caller, false, null);
    }

    /**
     * When a bone is given, initialize takes the start position from the bone's world coordinates,
     * so the 0,0 passed here is ignored.
     */
    public static AdditiveVFX createAdditiveVFX(int animState, boolean moveWithEntity, int track, float rotation, float scale, Entity caller, boolean moveWithBone, Bone b) {
        return createAdditiveVFX(animState, 0, 0, moveWithEntity, track, rotation, scale, false, 1f, 1f, 1f, 1, 1, caller, moveWithBone, b);
    }

    public static AdditiveVFX createAdditiveVFX(int animState, int track, Entity caller, boolean moveWithBone, Bone b) {
        return createAdditiveVFX(animState, 0, 0, false, track, 0, 1f, false, 1f, 1f, 1f, 1, 1, caller, moveWithBone, b);
    }

    public static AdditiveVFX createAdditiveVFX(int animState, int track, boolean flipX, Entity caller, boolean moveWithBone, Bone b) {
        return createAdditiveVFX(animState, 0, 0, false, track, 0, 1f, flipX, 1f, 1f, 1f, 1, 1, caller, moveWithBone, b);
    }

    public static AdditiveVFX createAdditiveVFX(int animState, int track, float scale, boolean flipX, Entity caller, boolean moveWithBone, Bone b) {
        return createAdditiveVFX(animState, 0, 0, false, track, 0, scale, flipX, 1f, 1f, 1f, 1, 1, caller, moveWithBone, b);
    }

    public static AdditiveVFX createAdditiveVFX(int animState, float x, float y, boolean moveWithEntity, int track, float rotation, float scale, Color color, Entity caller) {
        // The Color is split into its four channels, so later changes to that Color object do not
        // affect the effect.
        return createAdditiveVFX(animState, x, y, moveWithEntity, track, rotation, scale, false, color.r, color.g, color.b, color.a, 1, caller, false, null);
    }

    public static AdditiveVFX createAdditiveVFX(int animState, float x, float y, int track, int VFXManagerIndex, Entity caller) {
        return createAdditiveVFX(animState, x, y, false, track, 0, 1f, false, 1f, 1f, 1f, 1, VFXManagerIndex, caller, false, null);
    }

    public static AdditiveVFX createAdditiveVFX(int animState, Point p, boolean moveWithEntity, int track, float rotation, float scale, boolean flipX, int VFXManagerIndex, Entity caller) {
        return createAdditiveVFX(animState, p.x, p.y, moveWithEntity, track, rotation, scale, flipX, 1f, 1f, 1f, 1, VFXManagerIndex, caller, false, null);
    }

    @Override
    public void _deallocateClass() {
        if (blockDeallocation)
            return;
        blockDeallocation = true;
        // Deallocating an effect also deallocates its caller. The flag set just above stops a call
        // from the caller back into this method from repeating the work.
        if (caller != null)
            caller._deallocateClass();
        caller = null;
        bone = null;
        super._deallocateClass();
        blockDeallocation = false;
    }

    private void initialize(int animState, float x, float y, boolean moveWithEntity, int track, float rotation,
                            float scale, boolean flipX, float r, float g, float b, float a, int VFXManagerIndex, Entity caller, boolean moveWithBone, Bone b1) {
        // A bone's world position takes priority over the explicit x,y.
        if (b1 != null) {
            position.x = b1.getWorldX();
            position.y = b1.getWorldY();
        } else {
            position.x = x;
            position.y = y;

        }
        this.moveWithEntity = moveWithEntity;
        velocity.set(0, 0);
        this.rotation = rotation;
        // Resetting to the setup pose clears any bone transforms left by the animation this pooled
        // instance last played, before the new state starts.
        animation.skeletonAnimation.skeleton.setToSetupPose();
        animation.setState(animState, true, track);
        // Applies the first frame now, so the effect is posed correctly before its first update.
        animation.updateFrame();
        setScale(scale);
        this.flipX = flipX;
        tintColor.set(r, g, b, a);
        // The tint is applied to the whole skeleton, so every attachment of the effect is tinted.
        animation.skeletonAnimation.skeleton.setColor(tintColor);
        this.caller = caller;
        // Puts the effect one layer above its caller. For example, a caller with drawOrder 5 gives
        // the effect 6.
        drawOrder = caller.drawOrder + 1;
        this.VFXManagerIndex = VFXManagerIndex;
        // Clears the removal flag left from the instance's previous use, so a reclaimed object is
        // live again.
        setRemove(false);
        // false makes paint draw the skeleton itself instead of queuing it with
        // AdditiveObjectManager.
        useAdditiveAnim = false;
        this.moveWithBone = moveWithBone;
        bone = b1;

    }

    private void initialize(int animState, float x, float y, boolean moveWithEntity, int track, float rotation,
                            float scale, boolean flipX, float r, float g, float b, float a, int VFXManagerIndex, Entity caller, boolean moveWithBone, Bone b1, int drawOrder) {
        if (b1 != null) {
            position.x = b1.getWorldX();
            position.y = b1.getWorldY();
        } else {
            position.x = x;
            position.y = y;

        }
        this.moveWithEntity = moveWithEntity;
        velocity.set(0, 0);
        this.rotation = rotation;
        animation.skeletonAnimation.skeleton.setToSetupPose();
        animation.setState(animState, true, track);
        animation.updateFrame();
        setScale(scale);
        this.flipX = flipX;
        tintColor.set(r, g, b, a);
        animation.skeletonAnimation.skeleton.setColor(tintColor);
        this.caller = caller;
        // Here only baseDrawOrder follows the caller. drawOrder comes from the argument instead.
        baseDrawOrder = caller.baseDrawOrder + 1;
        this.drawOrder = drawOrder;
        this.VFXManagerIndex = VFXManagerIndex;
        setRemove(false);
        this.moveWithBone = moveWithBone;
        bone = b1;
        // Unlike the other initialize, this enables deferred painting through
        // AdditiveObjectManager outside the meta-loop view.
        useAdditiveAnim = true;
    }

    @Override
    public void deallocate() {
        bone = null;
        caller = null;
        // Skeleton resources are disposed before the animation itself is deallocated. Each step is
        // skipped if its object is already null.
        if (animation != null && animation.skeletonAnimation != null && animation.skeletonAnimation.skeletonResourcesRef != null)
            animation.skeletonAnimation.skeletonResourcesRef.dispose();
        if (animation != null)
            animation.deallocate();
        if (collision != null)
            collision.deallocate();
    }

    @Override
    public void update() {
        if (moveWithEntity) {
            position.x = caller.position.x;
            position.y = caller.position.y;
        }
        // Checked after moveWithEntity, so when both flags are set the bone position wins.
        // moveWithBone needs a non-null bone.
        if (moveWithBone) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        }

        // Flip and root-bone scale are reapplied every frame before the animation advances, so
        // setScale changes take effect on the next update.
        animation.skeletonAnimation.skeleton.setFlipX(flipX);
        animation.skeletonAnimation.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.updateFrame();
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cPoint) {
        if (ViewMetaLoop.getInstance() != null) {
            SpineSkeleton.paint(polygonSpriteBatch, animation.skeletonAnimation.skeleton, cPoint, true);
        } else {
            // Deferred effects are not drawn here. They are added under VFXManagerIndex, and
            // AdditiveObjectManager draws them.
            if (useAdditiveAnim) {
                AdditiveObjectManager.addToList(VFXManagerIndex, this);
            } else {
                SpineSkeleton.paint(polygonSpriteBatch, animation.skeletonAnimation.skeleton, cPoint);
            }
        }

    }

    @Override
    public void animationStateComplete(int track) {
        // The caller is notified before the effect is marked for removal, so the callback still
        // sees the finished effect in its current state.
        if (caller != null)
            caller.onAdditiveVFXComplete(this, track);
        removeAdditiveVFX();
    }

    @Override
    public void animationEvent(int trackIndex, float time, String event) {
        if (caller != null)
            caller.onAdditiveVFXEvent(this, trackIndex, time, event);
    }

    public void removeAdditiveVFX() {
        setRemove(true);
    }

    @Override
    public void onDestroy() {
        // Returns the instance to the shared pool; private initialize resets it on its next use.
        pool.reclaimObject(this);
    }

    @Override
    public void setDrawOrderAccToBottom() {
        // In the meta-loop view, the draw order set at creation is kept instead of being
        // recomputed from the object's bottom.
        if (ViewMetaLoop.getInstance() != null) {
            return;
        }
        super.setDrawOrderAccToBottom();
    }

    @Override
    public boolean shouldUpdateObject(Rect bounds) {
        // Effects are updated whatever the bounds are, so animations keep running and can complete
        // even off-screen.
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect bounds) {
        return true;
    }

    @Override
    public void initialize() {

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
    public boolean shouldAddGameObjectToCell() {
        // Effects are kept out of spatial cells. Together with onCollision returning false, they
        // take no part in collision handling.
        return false;
    }

}
