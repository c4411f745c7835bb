/*
 * Runs short sprite-frame visual effects from a fixed pool of reusable objects. initVFXPool builds
 * the pool and static per-sprite tables of play time, rotation mode, scale and offset, all keyed
 * by the platform hash of a formatted sprite path; loadSpriteFrame caches each sprite's frames
 * under that same hash. A createVFX overload takes a pooled instance, sets it up through the
 * private initialize and adds it to the PolygonMap entity list. Each frame, update moves and
 * animates it and paint draws the current frame. When the animation state completes, the caller is
 * told and the effect is marked for removal; onDestroy returns it to the pool.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpriteFrame;

import java.io.IOException;

public class SpriteVFX extends GameObject {
    /**
     * Shared pool of effect instances; it is null until initVFXPool runs and again after either
     * deallocation method, and createVFX reads it without a null check.
     */
    public static ObjectPool pool;
    /**
     * Sprite hashes whose presence alone stops a random rotation in initialize; the stored 0 or 1
     * is never read.
     */
    public static DictionaryKeyValue<Integer, Integer> regularRotation;
    /**
     * Frame arrays cached per sprite hash by loadSpriteFrame; a type with no entry here gets no
     * animation.
     */
    public static DictionaryKeyValue<Integer, SpriteFrame[]> spriteFramesLoaded;
    /**
     * Per-sprite scale factor multiplied into the requested scale; missing types use 1.
     */
    public static DictionaryKeyValue<Integer, Float> scaleTable;
    /**
     * Per-sprite frame-state time used when createVFX is given -1; missing types fall back to 600.
     */
    public static DictionaryKeyValue<Integer, Integer> animTime;
    /**
     * Unlike the other tables, both offset tables are created when the class loads and are never
     * cleared by _deallocateStatic, so their entries persist across pool rebuilds.
     */
    private static DictionaryKeyValue<Integer, Integer> offsetArrY = new DictionaryKeyValue<Integer, Integer>();
    private static DictionaryKeyValue<Integer, Integer> offsetArrX = new DictionaryKeyValue<Integer, Integer>();
    public int loopCount;
    public boolean isImpVFX = false;
    /**
     * Reentrancy guard: while set, a nested _deallocateClass on this instance, for example one
     * reached through the caller, returns at once.
     */
    boolean blockDeallocation = false;
    /**
     * When true, update copies the bone's world position every frame, so a non-null bone is
     * required.
     */
    private boolean moveWithBone;
    private Bone bone;
    private boolean flipX;
    private Entity caller;
    private float offsetX, offsetY, offset;
    /**
     * Set in initialize when the caller's ID is 377; paint then routes drawing through the
     * above-GUI list.
     */
    private boolean shouldAddToAboveGUIDrawList = false;

    /**
     * Calls the empty public initialize; all per-use state is set later by the private initialize
     * when createVFX takes the instance from the pool.
     */
    public SpriteVFX() {
        super(433);
        initialize();
    }

    /**
     * Deallocates every pooled instance in each of the pool's lists, empties those lists and tears
     * down the pool, then drops the frame cache so the next initVFXPool starts fresh.
     */
    public static void _deallocateStatic() {
        if (pool != null) {
            Object[] tempObjects = pool.objects.getAllValues();
            for (int i = 0; i < pool.objects.size(); i++) {
                ArrayList arr = (ArrayList) tempObjects[i];
                for (int j = 0; j < arr.size(); j++) {
                    if (arr.elementAt(j) != null) {
                        ((SpriteVFX) arr.elementAt(j))._deallocateClass();
                    }
                }
                // Emptying each list after its members are deallocated keeps the pool from holding
                // those instances.
                arr.removeAllElements();
            }
            pool._deallocateClass();
        }
        if (spriteFramesLoaded != null) {
            spriteFramesLoaded.clear();
            spriteFramesLoaded = null;
        }
        // Leaving pool null is what lets initVFXPool pass its guard and rebuild everything.
        pool = null;
    }

    /**
     * Must run before createVFX or loadSpriteFrame; until then createVFX dereferences a null pool
     * and loadSpriteFrame does nothing.
     */
    public static void initVFXPool() {

        try {
            // Repeat calls are no-ops while a pool exists, so the tables are filled once per pool
            // lifetime.
            if (pool == null) {
                pool = new ObjectPool();
                // Effects beyond these 250 live instances make createVFX return null.
                pool.addToPool(SpriteVFX.class, 250);
                spriteFramesLoaded = new DictionaryKeyValue();
                animTime = new DictionaryKeyValue<>();
                regularRotation = new DictionaryKeyValue<>();
                scaleTable = new DictionaryKeyValue<>();

                // Keys are built exactly as loadSpriteFrame builds its ids, formatted path then
                // hash, so a table entry matches the spriteType that loadSpriteFrame caches frames
                // under.
                animTime.put(PlatformService.getHashCode(Utility.correctFormat("Images/Sprites/ribbonBlast/ribbonBlast")), 700);
                animTime.put(PlatformService.getHashCode(Utility.correctFormat("Images/Sprites/smallBlast/smallBlast")), 700);
                animTime.put(PlatformService.getHashCode(Utility.correctFormat("Images/Sprites/smallBlast/smallBlast1")), 700);
                animTime.put(PlatformService.getHashCode(Utility.correctFormat("Images/Sprites/smallBlast/smallBlast2")), 700);
                animTime.put(PlatformService.getHashCode(Utility.correctFormat("Images/Sprites/smallBlast/smallBlast3")), 700);
                animTime.put(PlatformService.getHashCode(Utility.correctFormat("Images/Sprites/medium/medium1")), 700);
                animTime.put(PlatformService.getHashCode(Utility.correctFormat("Images/Sprites/medium/medium2")), 700);
                animTime.put(PlatformService.getHashCode(Utility.correctFormat("Images/Sprites/medium/medium3")), 700);
                animTime.put(PlatformService.getHashCode(Utility.correctFormat("Images/Sprites/big/big1")), 700);
                animTime.put(PlatformService.getHashCode(Utility.correctFormat("Images/Sprites/gaint/gaint1")), 700);
                animTime.put(PlatformService.getHashCode(Utility.correctFormat("Images/Sprites/fire_smoke/fire_smoke")), 700);

                offsetArrX.put(PlatformService.getHashCode(Utility.correctFormat("Images/Sprites/fire_smoke/fire_smoke")), 0);
                offsetArrY.put(PlatformService.getHashCode(Utility.correctFormat("Images/Sprites/fire_smoke/fire_smoke")), -55);
                // Rotation entries marked 1 or 0 behave the same, since initialize only checks for
                // presence.
                regularRotation.put(PlatformService.getHashCode(Utility.correctFormat("Images/Sprites/gaint/gaint1")), 1);

                regularRotation.put(PlatformService.getHashCode(Utility.correctFormat("Images/Sprites/fire_smoke/fire_smoke")), 1);
                regularRotation.put(PlatformService.getHashCode(Utility.correctFormat("Images/Sprites/ribbonBlast/ribbonBlast")), 1);

                regularRotation.put(PlatformService.getHashCode(Utility.correctFormat("Images/Sprites/burstConfetti/1")), 0);
                regularRotation.put(PlatformService.getHashCode(Utility.correctFormat("Images/Sprites/burstConfetti/2")), 0);
                regularRotation.put(PlatformService.getHashCode(Utility.correctFormat("Images/Sprites/burstConfetti/3")), 0);

                // A factor of 1 leaves the requested scale unchanged, so these entries match the
                // default.
                scaleTable.put(PlatformService.getHashCode(Utility.correctFormat("Images/Sprites/ribbonBlast/ribbonBlast")), 1.0f);
                scaleTable.put(PlatformService.getHashCode(Utility.correctFormat("Images/Sprites/medium/medium1")), 1f);
                scaleTable.put(PlatformService.getHashCode(Utility.correctFormat("Images/Sprites/medium/medium2")), 1f);
                scaleTable.put(PlatformService.getHashCode(Utility.correctFormat("Images/Sprites/medium/medium3")), 1f);
                scaleTable.put(PlatformService.getHashCode(Utility.correctFormat("Images/Sprites/big/big1")), 1f);
                scaleTable.put(PlatformService.getHashCode(Utility.correctFormat("Images/Sprites/gaint/gaint1")), 1f);
                scaleTable.put(PlatformService.getHashCode(Utility.correctFormat("Images/Sprites/fire_smoke/fire_smoke")), 1.0f);

                // These 600 values equal the default in getAnimationTime, so removing them would
                // not change timing.
                animTime.put(PlatformService.getHashCode(Utility.correctFormat("Images/Sprites/smokeSlow1/smokeSlow1")), 600);
                animTime.put(PlatformService.getHashCode(Utility.correctFormat("Images/Sprites/smokeSlow2/smokeSlow2")), 600);
                animTime.put(PlatformService.getHashCode(Utility.correctFormat("Images/Sprites/smokeSlow3/smokeSlow3")), 600);
                animTime.put(PlatformService.getHashCode(Utility.correctFormat("Images/Sprites/smokeSlow4/smokeSlow4")), 600);
                animTime.put(PlatformService.getHashCode(Utility.correctFormat("Images/Sprites/smokeSlow5/smokeSlow5")), 600);

                regularRotation.put(PlatformService.getHashCode(Utility.correctFormat("Images/Sprites/confetti/2")), 0);
                regularRotation.put(PlatformService.getHashCode(Utility.correctFormat("Images/Sprites/sideConfetti/1")), 0);
                regularRotation.put(PlatformService.getHashCode(Utility.correctFormat("Images/Sprites/sideConfetti_big/1")), 0);

                // Confetti types get longer states, for example 1600 instead of the default 600.
                animTime.put(PlatformService.getHashCode(Utility.correctFormat("Images/Sprites/confetti/2")), 1600);
                animTime.put(PlatformService.getHashCode(Utility.correctFormat("Images/Sprites/sideConfetti/1")), 1500);
                animTime.put(PlatformService.getHashCode(Utility.correctFormat("Images/Sprites/sideConfetti_big/1")), 1500);
            }
        } catch (Exception e) {
            // A failure here is only logged, so tables filled before the exception stay partly set
            // up.
            Debug.print("Error creating VFX Pool");
            e.printStackTrace();
        }
    }

    /**
     * Hands the pool to Bullet's shared release helper, then clears the reference; unlike
     * _deallocateStatic it leaves the frame cache intact.
     */
    public static void deallocateVFXPool() {
        Bullet.deallocatePool(pool, SpriteVFX.class);
        pool = null;

    }

    /**
     * Core factory that the other overloads without a drawOrder forward to; animTime of -1 means
     * look the time up by sprite type, and the drawOrder is copied from the caller.
     */
    public static SpriteVFX createVFX(int spriteType, float x, float y, boolean moveWithBone, int loopCount, float rotation, float scale, boolean flipX, float r, float g, float b, float a,
                                      Bone bone, Entity caller, int animTime) {
        SpriteVFX vfx = (SpriteVFX) pool.newObject(SpriteVFX.class);

        // An exhausted pool is reported and null returned, so callers must handle null.
        if (vfx == null) {
            Debug.print("Sprite Pool Empty");
            return null;
        }
        // With no caller the effect draws at order 0; otherwise it takes the caller's current
        // drawOrder.
        vfx.initialize(spriteType, x, y, moveWithBone, loopCount, rotation, scale, flipX, r, g, b, a, bone, caller, animTime, caller != null ? caller.drawOrder : 0);
        vfx.gameObject = null;
        // Registering with the entity list is what makes the map call update and paint on the
        // effect.
        PolygonMap.getInstance().addToEntityList(vfx);

        return vfx;
    }
    /**
     * Same as the core factory but with an explicit drawOrder instead of the caller's.
     */
    public static SpriteVFX createVFX(int spriteType, float x, float y, boolean moveWithBone, int loopCount, float rotation, float scale, boolean flipX, float r, float g, float b, float a,
                                      Bone bone, Entity caller, int animTime, float drawOrder) {
        SpriteVFX vfx = (SpriteVFX) pool.newObject(SpriteVFX.class);

        if (vfx == null) {
            Debug.print("Sprite Pool Empty");
            return null;
        }
        vfx.initialize(spriteType, x, y, moveWithBone, loopCount, rotation, scale, flipX, r, g, b, a, bone, caller, animTime, drawOrder);
        vfx.gameObject = null;
        PolygonMap.getInstance().addToEntityList(vfx);

        return vfx;
    }

    public static SpriteVFX createVFX(int spriteType, float x, float y, boolean moveWithBone, int loopCount, float rotation, float scale, boolean flipX, float r, float g, float b, float a,
                                      Entity caller) {
        // Passes no bone and -1, so position comes from x and y and timing from the tables.
        return createVFX(spriteType, x, y, moveWithBone, loopCount, rotation, scale, flipX, r, g, b, a, null, caller, -1);
    }

    public static SpriteVFX createVFX(int spriteType, float x, float y, int loopCount, Entity caller) {
        return createVFX(spriteType, x, y, false, loopCount, 0.0f, 1.0f, false, 1f, 1f, 1f, 1f, caller);
    }

    public static SpriteVFX createVFX(int spriteType, float x, float y, int loopCount, float scale, Entity caller) {
        return createVFX(spriteType, x, y, false, loopCount, 0.0f, scale, false, 1, 1, 1, 1, caller);
    }

    public static SpriteVFX createVFX(int spriteType, Point point, boolean moveWithBone, int loopCount, Entity caller) {
        return createVFX(spriteType, point.x, point.y, moveWithBone, loopCount, 0.0f, 1f, false, 1f, 1f, 1f, 1f, caller);
    }

    public static SpriteVFX createVFX(int spriteType, Point point, boolean moveWithBone, int loopCount, float rotation, float scale, Entity caller) {
        return createVFX(spriteType, point.x, point.y, moveWithBone, loopCount, rotation, scale, false, 1f, 1f, 1f, 1f, caller);
    }

    public static SpriteVFX createVFX(int spriteType, Point point, boolean moveWithBone, int loopCount, float rotation, float scale, boolean flipX, Entity caller) {
        return createVFX(spriteType, point.x, point.y, moveWithBone, loopCount, rotation, scale, flipX, 1f, 1f, 1f, 1f, caller);
    }

    public static SpriteVFX createVFX(int spriteType, float x, float y, boolean moveWithBone, int loopCount, float rotation, float scale, boolean flipX, Entity caller) {
        return createVFX(spriteType, x, y, moveWithBone, loopCount, rotation, scale, flipX, 1f, 1f, 1f, 1f, caller);
    }

    public static SpriteVFX createVFX(int spriteType, float x, float y, boolean moveWithBone, int loopCount, Entity caller) {
        return createVFX(spriteType, x, y, moveWithBone, loopCount, 0.0f, 1.0f, false, 1f, 1f, 1f, 1f, caller);
    }

    public static SpriteVFX createVFX(int spriteType, float x, float y, boolean moveWithBone, int loopCount, float rotation, float scale, Entity caller) {
        return createVFX(spriteType, x, y, moveWithBone, loopCount, rotation, scale, false, 1f, 1f, 1f, 1f, caller);
    }

    /**
     * Converts 0 to 255 channels to 0 to 1 floats, for example 255 becomes 1.0 and 128 about
     * 0.502.
     */
    public static SpriteVFX createVFX(int spriteType, float x, float y, boolean moveWithBone, int loopCount, float rotation, float scale, int r, int g, int b, int a, Entity caller) {
        return createVFX(spriteType, x, y, moveWithBone, loopCount, rotation, scale, false, (float) r / 255.0f, (float) g / 255.0f, (float) b / 255.0f, (float) a / 255.0f, caller);
    }

    public static SpriteVFX createVFX(int spriteType, float x, float y, boolean moveWithBone, int loopCount, float rotation, float scale, Color tintColor, Entity caller) {
        return createVFX(spriteType, x, y, moveWithBone, loopCount, rotation, scale, false, tintColor.r, tintColor.g, tintColor.b, tintColor.a, caller);
    }

    /**
     * The 0,0 position is ignored because initialize uses the bone's world position whenever a
     * bone is given.
     */
    public static SpriteVFX createVFX(int spriteType, Bone bone, boolean moveWithBone, int loopCount, Entity caller) {
        return createVFX(spriteType, 0, 0, moveWithBone, loopCount, 0.0f, 1f, false, 1, 1, 1, 1, bone, caller, -1);
    }

    public static SpriteVFX createVFX(int spriteType, Bone bone, boolean moveWithBone, int loopCount, boolean flipX, Entity caller) {
        return createVFX(spriteType, 0, 0, moveWithBone, loopCount, 0.0f, 1f, flipX, 1, 1, 1, 1, bone, caller, -1);
    }

    public static SpriteVFX createVFX(int spriteType, Bone bone, boolean moveWithBone, int loopCount, float scale, Entity caller) {
        return createVFX(spriteType, 0, 0, moveWithBone, loopCount, 0.0f, scale, false, 1, 1, 1, 1, bone, caller, -1);
    }

    public static SpriteVFX createVFX(int spriteType, Bone bone, boolean moveWithBone, int loopCount, Entity caller, int animTime) {
        return createVFX(spriteType, 0, 0, moveWithBone, loopCount, 0.0f, 1f, false, 1, 1, 1, 1, bone, caller, animTime);
    }

    /**
     * No caller, so nothing is told on completion and drawOrder is 0.
     */
    public static SpriteVFX createVFX(int spriteType, float x, float y, int loopCount, float scale, int animTime) {
        return createVFX(spriteType, x, y, false, loopCount, 0.0f, scale, false, 1f, 1f, 1f, 1f, null, null, animTime);
    }

    /**
     * Formats the path, hashes it and caches its extracted frames under that hash; that hash is
     * the spriteType createVFX expects.
     */
    public static void loadSpriteFrame(String spriteFilePath) {
        String correctedSpriteName = Utility.correctFormat(spriteFilePath);
        int id = PlatformService.getHashCode(correctedSpriteName);

        // Skips already-loaded sprites and does nothing before initVFXPool has created the cache.
        if (spriteFramesLoaded != null && spriteFramesLoaded.get(id) == null) {
            try {
                spriteFramesLoaded.put(id, SpriteFrame.extractSpriteFrames(correctedSpriteName));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Releases the caller, bone and animation, then the base state; the guard makes a re-entrant
     * call during this work return immediately.
     */
    @Override
    public void _deallocateClass() {
        if (blockDeallocation) {
            return;
        }
        // The flag is cleared again at the end, so a later deallocation of a reused instance still
        // runs.
        blockDeallocation = true;
        if(caller != null) {
            caller._deallocateClass();
        }
        caller = null;
        bone = null;

        if (animation != null) animation.deallocate();
        animation = null;
        if (animation != null) 	animation.deallocate();
        animation = null;
        super._deallocateClass();
        blockDeallocation = false;

    }

    /**
     * Resets every per-use field of a pooled instance, since a reused object still holds the
     * previous effect's values.
     */
    private void initialize(int spriteType, float x, float y, boolean moveWithBone, int count, float rotation, float scale, boolean flipX, float r, float g, float b, float a, Bone bone, Entity caller, int customAnimationTime, float customDrawOrder) {
        // The bone's world position plus the per-type offset is read only here; update later uses
        // the bone without the offset.
        if (bone != null) {
            position.x = bone.getWorldX() + getOffsetX(spriteType);
            position.y = bone.getWorldY() + getOffsetY(spriteType);


        } else {
            position.x = x + getOffsetX(spriteType);
            position.y = y + getOffsetY(spriteType);
        }
        velocity.set(0, 0);
        this.moveWithBone = moveWithBone;
        this.bone = bone;
        this.type = spriteType;
        // Types listed in regularRotation keep the given rotation instead of a random one
        Integer isRegularRotation = regularRotation.get(spriteType);
        // A nonzero rotation is kept; a zero rotation stays 0 for listed types and otherwise
        // becomes random in 0 to 359, so smallBlast with rotation 0 gets a random angle while
        // confetti/2 stays at 0.
        if (rotation != 0) {
            this.rotation = rotation;
        } else if (isRegularRotation != null) {
            this.rotation = rotation;
        } else {
            this.rotation = PlatformService.nextInt(360);
        }
        Float f = scaleTable.get(spriteType);
        // The scale is the product of the requested value and the table factor, for example 2
        // times 1 gives 2.
        float s = f == null ? 1 : f;
        setScale(scale * s);
        this.flipX = flipX;
        this.caller = caller;
        this.drawOrder = customDrawOrder;
        // Flipping negates only the X scale, so a scale of 2 becomes -2 horizontally and 2
        // vertically.
        if (flipX) {
            this.setScale(-1 * getScaleX(), getScaleY());
        }
        // If loadSpriteFrame was never called for this type, the problem is only printed and
        // animation stays null, so update and paint skip it.
        SpriteFrame[] sp = spriteFramesLoaded.get(spriteType);
        if (sp == null) {
            Debug.print("SPRITE NOT LOADED: " + PlatformService.getString(spriteType));
        } else {
            animation = new FrameAnimation(this);
            animation.addState(sp, getAnimationTime(spriteType, customAnimationTime));
            // Starts state 0 with the requested loop count.
            animation.setState(0, true, count);
        }
        this.tintColor.set(r, g, b, a);
        updateObjectBounds();
        setVolume();
        this.setRemove(false);
        // The effect is a GUI entity in every view except those with ID 500 or 524.
        this.isGUIEntity = (!(GameManager.currentView.ID == 500 || GameManager.currentView.ID == 524));
        this.loopCount = count;
        this.shouldAddToAboveGUIDrawList = caller != null && caller.ID == 377;
    }

    /**
     * Returns the table offset for the type, or 0 when none is stored.
     */
    private float getOffsetY(int spriteType) {
        float offset = 0;
        if (offsetArrY != null && offsetArrY.get(spriteType) != null) {
            offset = offsetArrY.get(spriteType);
        }
        return offset;
    }

    /**
     * Returns the table offset for the type, or 0 when none is stored.
     */
    private float getOffsetX(int spriteType) {
        float offset = 0;
        if (offsetArrX != null && offsetArrX.get(spriteType) != null) {
            offset = offsetArrX.get(spriteType);
        }
        return offset;
    }

    /**
     * An explicit time wins; for -1 it looks up the type hash, then the hash of the path with the
     * prefix added back, then uses 600; for example -1 with smallBlast gives 700, and 900 gives
     * 900.
     */
    private int getAnimationTime(int spriteType, int customAnimationTime) {
        int anime = 600;
        if (customAnimationTime == -1) {
            if (animTime.get(spriteType) != null) {
                anime = animTime.get(spriteType);
            } else {
                // This fallback hashes the raw concatenation without Utility.correctFormat, so it
                // matches only keys whose formatted form equals that text.
                if (animTime.get(PlatformService.getHashCode("Images/Sprites/" + PlatformService.getString(spriteType))) != null) {
                    anime = animTime.get(PlatformService.getHashCode("Images/Sprites/" + PlatformService.getString(spriteType)));
                }
            }
        } else {
            anime = customAnimationTime;
        }
        return anime;
    }

    /**
     * Drops only the caller link; the pooled object itself is left as is.
     */
    public void deallocate() {
        this.caller = null;
    }

    public void resetGameObject() {
        velocity.set(0, 0);
    }

    /**
     * Runs each frame: follows the bone if asked, applies velocity, advances the frame, then
     * shifts by SimpleObject's saved motion.
     */
    public void update() {

        if (moveWithBone) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        }
        position.x += velocity.x * deltaTime;
        position.y += velocity.y * deltaTime;
        if (animation != null) {
            animation.updateFrame();
        }

        // Subtracting the saved velocity times deltaTime makes the effect drift opposite to
        // SimpleObject's motion whenever that instance exists.
        if (SimpleObject.getInstance() != null) {

            position.x -= SimpleObject.getInstance().savedVelocity.x * deltaTime;
            position.y -= SimpleObject.getInstance().savedVelocity.y * deltaTime;

        }
    }

    public void setVelocity(float x, float y) {
        velocity.x = x;
        velocity.y = y;
    }

    public boolean onCollision(GameObject withEntity) {
        return false;
    }

    /**
     * For above-GUI effects the normal pass only queues the object and returns; the next paint
     * call sees the flag set, clears it and actually draws.
     */
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        if(shouldAddToAboveGUIDrawList && !ignoreGUIListFlagAfterAdding) {
            PolygonMap.getInstance().addToEntitiesToDrawAboveGUIList(this);
            ignoreGUIListFlagAfterAdding = true;
            return;
        }

        // Clearing the flag re-arms the deferral for the following frame.
        ignoreGUIListFlagAfterAdding = false;

        if (animation != null) {
            // Draws centred on position, relative to the camera point, pivoting at half size, with
            // rotation negated and tint scaled to 0 to 255, for example alpha 0.5 becomes 127.
            Bitmap.drawSpriteRotateScale(polygonSpriteBatch,
                    animation.spriteFrames[animation.currentState][animation.currentFrame],
                    position.x - animation.getWidth() / 2 - point.x,
                    position.y - animation.getHeight() / 2 - point.y,
                    animation.getWidth() / 2,
                    animation.getHeight() / 2,
                    getScaleX(),
                    getScaleY(),
                    -rotation,
                    (int) (tintColor.r * 255f),
                    (int) (tintColor.g * 255f),
                    (int) (tintColor.b * 255f),
                    (int) (tintColor.a * 255f));
        }
    }

    public void animationEvent(int state, float trackTime, String event) {
    }

    /**
     * On completion of a state, the caller is notified first, then the effect is marked for
     * removal.
     */
    public void animationStateComplete(int state) {
        if (caller != null) {
            caller.onSpriteVFXComplete(this, state);
        }
        removeVFX();
    }

    private void removeVFX() {
        setRemove(true);
    }

    public boolean shouldRemove() {
        return super.shouldRemove();
    }

    /**
     * Uses a fixed 20 by 20 box around position, whatever the sprite size.
     */
    public void updateObjectBounds() {
        left = position.x - 10;
        right = position.x + 10;
        top = position.y - 10;
        bottom = position.y + 10;
    }

    @Override
    public void onDestroy() {
        // Returns this instance to the pool so a later createVFX can reuse it.
        pool.reclaimObject(this);

    }
    /**
     * Sound checks test only the centre point against the rect.
     */
    protected boolean areObjectBoundsInsideRect_forSound(Rect rect) {
        return rect.isPointInside(position);
    }

    /**
     * Effects are kept out of grid cells and live only on the entity list.
     */
    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    /**
     * Updated every frame regardless of the view rect.
     */
    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }

    /**
     * Always reported as inside, so the rect never culls it.
     */
    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    @Override
    public boolean shouldUpdateGridCell() {
        return true;
    }


    @Override
    public void delayedUpdate() {

    }

    @Override
    public void initialize() {
    }
}
