/*
 * Runs short Spine-animated visual effects (text pop-ups, spawn and exit bursts, trails, HUD
 * stars) as pooled game objects. createVFX takes an instance from the static pool, initializes it
 * with the hashed animation INDEX, a position taken from a bone or from coordinates, scale,
 * rotation and tint, and registers it with ViewMetaLoop's object list when that view exists or
 * with PolygonMap otherwise. Each frame update follows the bone if asked, applies velocity, and
 * advances the skeleton. When the animation completes, the caller is told and the object flags
 * itself for removal; onDestroy returns it to the pool. initVFXPool must run before any createVFX,
 * because createVFX dereferences pool.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.hud.HUDPlayerInfo;
import com.taltavik.newgameproject.views.ViewMetaLoop;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class VFX extends GameObject {
    /**
     * Shared by every createVFX call; it is null until initVFXPool runs and is set back to null by
     * _deallocateStatic and deallocateVFXPool.
     */
    public static ObjectPool pool;

    //Common VFX Constants
    public static final int LASER_CONNECTOR_MAGICIAN = PlatformService.getHashCode("laserConnector_magician");

    /**
     * Each of these constants is the platform hash of a name; initialize stores it as type and
     * hands it to animation.setState as the state to play.
     */
    public static final int RANDOM_FOOD = PlatformService.getHashCode("randomFood");
    private static final int GOOD = PlatformService.getHashCode("text_good");
    private static final int AMAZING = PlatformService.getHashCode("text_amazing");
    private static final int AWESOME = PlatformService.getHashCode("text_awesome");
    private static final int GREAT = PlatformService.getHashCode("text_great");
    private static final int MIRACULOUS = PlatformService.getHashCode("text_miraculous");
    private static final int MARVELLEOUS = PlatformService.getHashCode("text_marvellous");
    private static final int NICE = PlatformService.getHashCode("text_nice");
    private static final int SUPERB = PlatformService.getHashCode("text_superb");
    private static final int SWEET = PlatformService.getHashCode("text_sweet");
    private static final int WONDERFUL = PlatformService.getHashCode("text_wonderful");
    private static final int BEAUTIFUL = PlatformService.getHashCode("text_beautiful");
    /**
     * combo2VFX and combo3VFX hold the same five entries, and getRandom2XComboVFX or
     * getRandom3XComboVFX picks one of them with PlatformService.nextInt(length).
     */
    private static final int[] combo2VFX = {SWEET, NICE, GOOD, WONDERFUL, GREAT};
    private static final int[] combo3VFX = {SWEET, NICE, GOOD, WONDERFUL, GREAT};
    /**
     * The 4x and 5x tables share the same six entries.
     */
    private static final int[] combo4VFX = {AMAZING, SUPERB, AWESOME, MIRACULOUS, MARVELLEOUS, BEAUTIFUL};
    private static final int[] combo5VFX = {AMAZING, SUPERB, AWESOME, MIRACULOUS, MARVELLEOUS, BEAUTIFUL};
    public static final int CUSTOMER_ENTRY_1 = PlatformService.getHashCode("_customerEntry1");
    public static final int CUSTOMER_ENTRY_2 = PlatformService.getHashCode("_customerEntry2");

    public static final int CUSTOMER_SPAWN = PlatformService.getHashCode("customerSpawn");
    public static final int CUSTOMER_EXIT = PlatformService.getHashCode("customerExit");
    public static final int CUSTOMER_EXIT_1 = PlatformService.getHashCode("_customerExit1");
    public static final int CUSTOMER_EXIT_2 = PlatformService.getHashCode("_customerExit2");
    public static final int POWER_UP_TAKEN = PlatformService.getHashCode("_powerupTaken");

    public static final int FIRST_ORDER_TAKEN = PlatformService.getHashCode("_firstOrderTaken");
    public static final int PLAYER_FAST_RUN_1 = PlatformService.getHashCode("_fastServeTrail1");
    public static final int PLAYER_FAST_RUN_2 = PlatformService.getHashCode("_fastServeTrail2");
    public static final int PLAYER_FAST_RUN_3 = PlatformService.getHashCode("_fastServeTrail3");
    public static final int PLAYER_FAST_RUN_4 = PlatformService.getHashCode("_fastServeTrail4");
    public static final int PLAYER_FAST_RUN_5 = PlatformService.getHashCode("_fastServeTrail5");


    public static final int UNLOCK = PlatformService.getHashCode("unlock");
    public static final int EXCLAMATION = PlatformService.getHashCode("exclamation");
    public static final int FOOD_SPAWN = PlatformService.getHashCode("foodSpawn");
    public static final int NOT_ENOUGH_MONEY = PlatformService.getHashCode("noMoney");

    public static final int FOOD_SERVED = PlatformService.getHashCode("_foodServed");
    public static final int SMALL_BLAST = PlatformService.getHashCode("smallBlast");
    public boolean isImpVFX = false;
    public static final int PLAYER_IN = PlatformService.getHashCode("in");
    public static final int PLAYER_OUT = PlatformService.getHashCode("out");
    public static final int GO = PlatformService.getHashCode("go");
    public static final int GLOW = PlatformService.getHashCode("glowVfx");
    public static final int HUD_STAR_1 = PlatformService.getHashCode("star_hud1");
    public static final int HUD_STAR_2 = PlatformService.getHashCode("star_hud2");
    public static final int HUD_STAR_3 = PlatformService.getHashCode("star_hud3");
    public static int SPAWN_EFFECT_X = PlatformService.getHashCode("ray_vertical");
    public static int SPAWN_EFFECT_Y = PlatformService.getHashCode("ray_horizontal");


    /**
     * The NOT_ENOUGH_MONEY effect that is currently live. While it is set, createVFX refuses a
     * second one, so at most one shows at a time. onDestroy clears it when that instance is
     * reclaimed, and initVFXPool and _deallocateStatic also clear it.
     */
    private static VFX notEnoughMoneyVFX;
    /**
     * Built once per pooled instance in the no-argument initialize. Each reuse points animation at
     * it instead of building a new skeleton.
     */
    protected SkeletonAnimation vfxAnimation;
    /**
     * Re-entry guard for _deallocateClass. That method deallocates the caller too, so a chain of
     * calls that loops back to this object returns at once.
     */
    boolean blockDeallocation = false;
    private Bone bone;
    private boolean moveWithBone;
    private boolean flipX;
    private Entity caller;
    /**
     * Looked up once when the skeleton is built; paint centres the coin text on this bone.
     */
    private Bone coinBone;
    /**
     * Set by setCoinBoneText and drawn only while the NOT_ENOUGH_MONEY state plays.
     */
    private String coinsStr;
    private float offset;
    /**
     * Recomputed on each initialize. It is true only when the caller's ID is 377, which sends
     * painting through PolygonMap's above-GUI list.
     */
    private boolean shouldAddToAboveGUIDrawList = false;
    /**
     * Reset to false on every initialize. When set to true, onDestroy lowers
     * HUDPlayerInfo.COMBO_VFX_Y_OFFSET by 50.
     */
    public boolean isTextVFX;

    /**
     * The constructor only builds the skeleton. All per-use settings come from the long initialize
     * that createVFX calls.
     */
    public VFX() {
        super(422);
        initialize();
    }

    /**
     * Walks every per-class list in pool.objects. Values are indexed up to pool.objects.size().
     * Each non-null entry is deallocated as a VFX, the list is emptied so the pool no longer holds
     * freed objects, and then the pool itself is released.
     */
    public static void _deallocateStatic() {
        if (pool != null) {
            Object[] values = pool.objects.getAllValues();

            for (int i = 0; i < pool.objects.size(); i++) {
                ArrayList list = ((ArrayList) values[i]);

                for (int c = 0; c < list.size(); c++) {
                    if (list.elementAt(c) != null) {
                        ((VFX) list.elementAt(c))._deallocateClass();
                    }

                }

                list.removeAllElements();
            }

            pool._deallocateClass();
        }

        // Reset unconditionally, so a later initVFXPool starts fresh even when pool was already
        // null.
        pool = null;
        notEnoughMoneyVFX = null;
    }

    public static void initVFXPool() {
        // Default pool capacity is 20 effects. When the pool is empty, createVFX returns null.
        initVFXPool(20);
    }

    /**
     * pool is assigned before addToPool runs. If filling it throws, the error is printed and pool
     * keeps the new, possibly partly filled pool.
     */
    public static void initVFXPool(int size) {
        try {
            notEnoughMoneyVFX = null;
            pool = new ObjectPool();
            pool.addToPool(VFX.class, size);
        } catch (Exception e) {
            Debug.print("Error creating VFX Pool");
            e.printStackTrace();
        }
    }

    public static void deallocateVFXPool() {
        // Unlike _deallocateStatic, this leaves notEnoughMoneyVFX as it is.
        Bullet.deallocatePool(pool, VFX.class);
        pool = null;
    }

    /**
     * The full form that every other overload ends in. It returns null in two cases: a
     * NOT_ENOUGH_MONEY effect is already live, or the pool has no free VFX. Callers must handle
     * null.
     */
    public static VFX createVFX(int INDEX, float x, float y, boolean moveWithBone, int trackIndex, float rotation, float scale, boolean flipX,
                                float r, float g, float b, float a, Bone bone, Entity caller, boolean isGUIEntity, boolean flipxFlag) {
        if (INDEX == NOT_ENOUGH_MONEY && notEnoughMoneyVFX != null) {
            return null;
        }

        VFX vfx = (VFX) pool.newObject(VFX.class);
        if (vfx == null) {
            Debug.print("VFX Pool Empty");
            return null;
        }

        vfx.initialize(INDEX, x, y, moveWithBone, trackIndex, rotation, scale, flipX, r, g, b, a, bone, caller, isGUIEntity, flipxFlag);

        vfx.gameObject = null;

        // Registration decides which loop updates and paints the effect. The meta-loop view takes
        // priority over the map's entity list.
        if (ViewMetaLoop.getInstance() != null) {
            ViewMetaLoop.getInstance().gameObjectArrayList.addElement(vfx);
        } else {
            PolygonMap.getInstance().addToEntityList(vfx);
        }

        // Recorded only after the object is fully set up and registered, so the guard above sees
        // it on the next call.
        if (INDEX == NOT_ENOUGH_MONEY) {
            notEnoughMoneyVFX = vfx;
        }

        return vfx;
    }

    /**
     * Uses no bone and passes isGUIEntity true and flipxFlag false.
     */
    public static VFX createVFX(int INDEX, float x, float y, boolean moveWithBone, int trackIndex, float rotation, float scale, boolean flipX,
                                float r, float g, float b, float a, Entity caller) {
        return createVFX(INDEX, x, y, moveWithBone, trackIndex, rotation, scale, flipX, r, g, b, a, null, caller, true, false);
    }

    /**
     * Defaults are no bone following, rotation 0, scale 1, no flip and an opaque white tint
     * (1,1,1,1).
     */
    public static VFX createVFX(int INDEX, float x, float y, int trackIndex, Entity caller) {
        return createVFX(INDEX, x, y, false, trackIndex, 0, 1, false, 1, 1, 1, 1, caller);
    }

    public static VFX createVFX(int INDEX, float x, float y, int trackIndex, float scale, Entity caller) {
        return createVFX(INDEX, x, y, false, trackIndex, 0, scale, false, 1, 1, 1, 1, caller);
    }

    public static VFX createVFX(int INDEX, Point p, boolean moveWithBone, int trackIndex, Entity caller) {
        return createVFX(INDEX, p.x, p.y, moveWithBone, trackIndex, 0, 1, false, 1, 1, 1, 1, caller);
    }

    public static VFX createVFX(int INDEX, Point p, boolean moveWithBone, int trackIndex, float rotation, float scale, Entity caller) {
        return createVFX(INDEX, p.x, p.y, moveWithBone, trackIndex, rotation, scale, false, 1, 1, 1, 1, caller);
    }

    public static VFX createVFX(int INDEX, Point p, boolean moveWithBone, int trackIndex, float rotation, float scale, boolean flipX, Entity caller) {
        return createVFX(INDEX, p.x, p.y, moveWithBone, trackIndex, rotation, scale, flipX, 1, 1, 1, 1, caller);
    }

    public static VFX createVFX(int INDEX, float x, float y, boolean moveWithBone, int trackIndex, float rotation, float scale, boolean flipX, Entity caller) {
        return createVFX(INDEX, x, y, moveWithBone, trackIndex, rotation, scale, flipX, 1, 1, 1, 1, caller);
    }

    public static VFX createVFX(int INDEX, float x, float y, boolean moveWithBone, int trackIndex, Entity caller) {
        return createVFX(INDEX, x, y, moveWithBone, trackIndex, 0, 1, false, 1, 1, 1, 1, caller);
    }

    public static VFX createVFX(int INDEX, float x, float y, boolean moveWithBone, int trackIndex, float rotation, float scale, Entity caller) {
        return createVFX(INDEX, x, y, moveWithBone, trackIndex, rotation, scale, false, 1, 1, 1, 1, caller);
    }

    /**
     * Channels given as 0–255 are scaled to 0–1. For example, r=128 gives 128/255 ≈ 0.502. flipX
     * is always false here.
     */
    public static VFX createVFX(int INDEX, float x, float y, boolean moveWithBone, int trackIndex, float rotation, float scale, int r, int g, int b, int a, Entity caller) {
        return createVFX(INDEX, x, y, moveWithBone, trackIndex, rotation, scale, false, r / 255.0f, g / 255.0f, b / 255.0f, a / 255.0f, caller);
    }

    /**
     * Copies the four components of tint; flipX is false.
     */
    public static VFX createVFX(int INDEX, float x, float y, boolean moveWithBone, int trackIndex, float rotation, float scale, Color tint, Entity caller) {
        return createVFX(INDEX, x, y, moveWithBone, trackIndex, rotation, scale, false, tint.r, tint.g, tint.b, tint.a, caller);
    }

    /**
     * The x and y zeros are never used, because initialize takes the start position from the
     * bone's world position.
     */
    public static VFX createVFX(int INDEX, Bone bone, boolean moveWithBone, int trackIndex, Entity caller) {
        return createVFX(INDEX, 0, 0, moveWithBone, trackIndex, 0, 1, false, 1, 1, 1, 1, bone, caller, true, false);
    }

    /**
     * Here the flag is passed as flipX, so it mirrors the skeleton. The overload that puts Entity
     * before the flag passes it as flipxFlag and leaves flipX false.
     */
    public static VFX createVFX(int INDEX, Bone bone, boolean moveWithBone, int trackIndex, boolean flipxFlag, Entity caller) {
        return createVFX(INDEX, 0, 0, moveWithBone, trackIndex, 0, 1, flipxFlag, 1, 1, 1, 1, bone, caller, true, false);
    }

    public static VFX createVFX(int INDEX, Bone bone, boolean moveWithBone, int trackIndex, float scale, Entity caller) {
        return createVFX(INDEX, 0, 0, moveWithBone, trackIndex, 0, scale, false, 1, 1, 1, 1, bone, caller, true, false);
    }

    public static VFX createVFX(int INDEX, Bone bone, boolean moveWithBone, int trackIndex, Entity caller, boolean flipxFlag) {
        return createVFX(INDEX, 0, 0, moveWithBone, trackIndex, 0, 1, false, 1, 1, 1, 1, bone, caller, true, flipxFlag);
    }

    /**
     * Beyond releasing its own skeleton, this also fully deallocates the caller entity, then drops
     * the bone reference.
     */
    @Override
    public void _deallocateClass() {
        if (blockDeallocation) {
            return;
        }
        blockDeallocation = true;

        if (caller != null) {
            caller._deallocateClass();
            caller = null;
        }

        bone = null;


        if (vfxAnimation != null) {
            vfxAnimation.deallocate();
        }
        vfxAnimation = null;

        super._deallocateClass();
        // Cleared at the end so a later deallocation of a reused instance still runs.
        blockDeallocation = false;
    }

    /**
     * Puts a pooled instance back into a fresh state. moveWithBone requires a non-null bone,
     * because update reads that bone every frame.
     */
    protected void initialize(int INDEX, float x, float y, boolean moveWithBone, int trackIndex, float rotation, float scale, boolean flipX, float r, float g, float b, float a, Bone bone, Entity caller, boolean isGUIEntity, boolean flipxFlag) {

        if (bone != null) {
            this.position.x = bone.getWorldX();
            this.position.y = bone.getWorldY();
        } else {
            this.position.x = x;
            this.position.y = y;
        }

        this.velocity.set(0, 0);
        this.moveWithBone = moveWithBone;
        this.bone = bone;

        type = INDEX;
        setScale(scale);
        this.rotation = rotation;
        this.flipX = flipX;
        this.caller = caller;

        // The caller's draw orders plus one, so the effect sorts one step above the entity that
        // spawned it.
        if (caller != null) {
            baseDrawOrder = caller.baseDrawOrder + 1;
        }
        if (caller != null) {
            drawOrder = caller.drawOrder + 1;
        }

        animation = vfxAnimation;
        // Resets the skeleton to its setup pose first, so bone transforms left over from the
        // previous use do not carry into the new state.
        animation.skeletonAnimation.skeleton.setToSetupPose();
        animation.setState(INDEX, true, trackIndex);
        tintColor.set(r, g, b, a);
        // The tint is applied to the whole skeleton through tintColor.
        animation.skeletonAnimation.skeleton.setColor(tintColor);
        updateObjectBounds();
        setVolume();
        animation.updateFrame();
        animation.updateFrame();
        setRemove(false);
        // isGUIEntity is true whenever the current view's ID is neither 500 nor 524.
        this.isGUIEntity = GameManager.currentView.ID != 500 && GameManager.currentView.ID != 524;
        this.hide = false;
        shouldAddToAboveGUIDrawList = (caller != null && caller.ID == 377);
        isTextVFX = false;
    }

    @Override
    public void initialize() {
        // Called once from the constructor. The skeleton comes from BitmapCacher.VFXResource, and
        // the coin bone is cached here for paint.
        vfxAnimation = new SkeletonAnimation(this, BitmapCacher.VFXResource);
        coinBone = vfxAnimation.skeletonAnimation.skeleton.findBone("coin");
    }

    /**
     * This drops only the caller reference, while _deallocateClass deallocates the caller itself.
     */
    @Override
    public void deallocate() {
        caller = null;
    }

    @Override
    public void resetGameObject() {
        velocity.set(0, 0);
    }

    /**
     * Runs in this order: follow the bone, add velocity.x times deltaTime, push flip and scale
     * onto the root bone, advance the animation, then apply the scroll compensation.
     */
    @Override
    public void update() {

        if (moveWithBone) {
            this.position.x = bone.getWorldX();
            this.position.y = bone.getWorldY();
        }

        position.x += velocity.x * deltaTime;
        animation.skeletonAnimation.skeleton.setFlipX(flipX);
        animation.skeletonAnimation.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.updateFrame();

        // Shifts the effect against SimpleObject's saved velocity. For example, savedVelocity.x =
        // 100 and deltaTime = 0.016 move it 1.6 units toward lower x.
        if (SimpleObject.getInstance() != null) {
            position.x -= (SimpleObject.getInstance().savedVelocity.x * deltaTime);
            position.y -= (SimpleObject.getInstance().savedVelocity.y * deltaTime);
        }
    }

    public void setVelocity(float x, float y) {
        velocity.x = x;
        velocity.y = y;
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    /**
     * Hidden effects draw nothing, including the coin text.
     */
    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        if (hide) {
            return;
        }

        // Above-GUI effects take two paint calls per frame. The first only queues the object on
        // PolygonMap's above-GUI list and sets the flag. The next call draws and clears the flag,
        // so queuing repeats on the following frame.
        if (shouldAddToAboveGUIDrawList && !ignoreGUIListFlagAfterAdding) {
            PolygonMap.getInstance().addToEntitiesToDrawAboveGUIList(this);
            ignoreGUIListFlagAfterAdding = true;
            return;
        } else {
            ignoreGUIListFlagAfterAdding = false;
            SpineSkeleton.paint(polygonSpriteBatch, animation.skeletonAnimation.skeleton, cameraPoint);
        }

        // Coin text is centred on the coin bone in screen space (world minus camera) and scaled by
        // that bone's x scale.
        if (animation.currentState == NOT_ENOUGH_MONEY) {
            Game.goldenNumberFont.drawStringCentered(polygonSpriteBatch, coinsStr, coinBone.getWorldX() - cameraPoint.x, coinBone.getWorldY() - cameraPoint.y, coinBone.getScaleX());
        }
    }

    public void setCoinBoneText(String coinsStr) {
        this.coinsStr = coinsStr;
    }

    /**
     * The caller is notified before the removal flag is set, so it can still read this effect's
     * state in onVFXComplete.
     */
    @Override
    public void animationStateComplete(int trackIndex) {
        if (caller != null) {
            caller.onVFXComplete(this, trackIndex);
        }

        removeVFX();
    }

    /**
     * Spine events are forwarded only; they never end the effect.
     */
    @Override
    public void animationEvent(int trackIndex, float time, String strEvent) {
        if (caller != null) {
            caller.onVFXEvent(this, trackIndex, time, strEvent);
        }
    }

    private void removeVFX() {
        setRemove(true);
    }

    /**
     * Effects keep updating even off camera, so their animations always reach completion and get
     * removed.
     */
    @Override
    public boolean shouldUpdateObject(Rect cameraRect) {
        return true;


    }

    @Override
    public boolean shouldRemove() {
        if (super.shouldRemove()) {
            return true;
        }
        return false;
    }

    /**
     * A fixed 20-by-20 box centred on position. For example, position (100, 50) gives left 90,
     * right 110, top 40 and bottom 60.
     */
    @Override
    public void updateObjectBounds() {
        left = position.x - 10;
        right = position.x + 10;
        top = position.y - 10;
        bottom = position.y + 10;
    }

    /**
     * Returns the instance to the pool. If it was the live NOT_ENOUGH_MONEY effect, the guard is
     * cleared so another one can be created.
     */
    @Override
    public void onDestroy() {
        if(isTextVFX){
            HUDPlayerInfo.COMBO_VFX_Y_OFFSET -=50;
        }
        pool.reclaimObject(this);

        if (this == notEnoughMoneyVFX) {
            notEnoughMoneyVFX = null;
        }
    }

    /**
     * Effects stay out of spatial cells.
     */
    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    /**
     * Any rect counts as containing the effect. The sound check below uses only the position
     * point.
     */
    @Override
    public boolean areObjectBoundsInsideRect(Rect r) {
        return true;
    }

    @Override
    protected boolean areObjectBoundsInsideRect_forSound(Rect r) {
        return r.isPointInside(this.position);
    }

    /**
     * In the meta-loop view, the caller-derived draw order from initialize is kept instead of
     * being recomputed from the bottom edge.
     */
    @Override
    public void setDrawOrderAccToBottom() {
        if (ViewMetaLoop.getInstance() != null) {
            return;
        }
        super.setDrawOrderAccToBottom();
    }

    /**
     * Each call picks one of combo2VFX's five hashed text names with PlatformService.nextInt.
     */
    public static int getRandom2XComboVFX() {
        return combo2VFX[PlatformService.nextInt(combo2VFX.length)];
    }

    public static int getRandom3XComboVFX() {
        return combo3VFX[PlatformService.nextInt(combo3VFX.length)];
    }

    public static int getRandom4XComboVFX() {
        return combo4VFX[PlatformService.nextInt(combo4VFX.length)];
    }

    /**
     * Picks from the six larger-combo names.
     */
    public static int getRandom5XComboVFX() {
        return combo5VFX[PlatformService.nextInt(combo5VFX.length)];
    }

}
