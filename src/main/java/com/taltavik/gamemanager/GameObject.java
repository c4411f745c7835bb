/*
 * Base for animated map entities that pair an animation with an optional collision shape on top of
 * Entity. The map constructor splits the map's horizontal scale into a facing sign and a positive
 * scale. Parent transform changes go through updateFromParent, which then refreshes the collision.
 * Bounds come from the animation size, or else the collision size, and feed the culling test in
 * shouldUpdateObject along with group, path and cinematic checks. Debris is registered from
 * skeleton events by generateDebris and emitted later by spawnDebris. Teardown runs through
 * _deallocateClass, which guards against re-entry.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.EventData;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.newgameproject.BubbleGenerator;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.debrisEngine.DebrisManager;
import com.taltavik.platform.Bitmap;

public abstract class GameObject extends Entity { //Animated objects
    /**
     * Secondary animation, deallocated and cleared together with the main one in _deallocateClass.
     */
    public Animation additiveAnimation;
    public Collision collision;
    public int attackloop, standloop;
    public float gravity;
    public float maxVelocityY;
    public float jumpSpeedY;
    public float jumpSpeedX;
    public int facingDirection = 1;
    public float range;
    public float rangeY;
    public boolean isSolidBody;
    public boolean canMoveForward;
    public int movingDirection = 1;
    public boolean canPlayerIgnore;
    public float movementAngle;
    public boolean platform_canBeSkipped;
    public boolean platform_ignorePlayer;
    public boolean isImmune;
    /**
     * Created lazily by generateDebris only when the skeleton defines a debris event; while null,
     * spawnDebris does nothing.
     */
    private DebrisManager debrisManager;
    protected boolean canPlayerRide;

    public boolean collidedWithAirstrike;

    public GameObject(int ID) {
        super();
        this.gameObject = this;
        facingDirection = 1;
        this.ID = ID;
    }

    public GameObject(int ID, EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        // Mirroring is kept in facingDirection rather than in a negative scale: a map scale of
        // (-2, 1.5) gives the sign of -2 as facing and a scale of (2, 1.5).
        facingDirection = Utility.getSign(entityMapInfo.scale[0]);
        setScale(Math.abs(entityMapInfo.scale[0]), Math.abs(entityMapInfo.scale[1]));
        gameObject = this;
        this.ID = ID;
    }
    public static void _deallocateStatic() {
    }

    protected void generateDebris(){
        // Scans every event defined in the skeleton data, not only fired ones, and registers each
        // "debris" event's string with the one shared manager; animation and its skeleton must
        // already exist.
        for(EventData event : animation.skeletonAnimation.skeleton.getData().getEvents()){
            if(event.getName().contains("debris")) {
                if (debrisManager == null)
                    debrisManager = new DebrisManager();
                debrisManager.createDebris(event.getString(), animation);
            }
        }
    }
    protected void spawnDebris(String debris){
        if(debrisManager != null)
            debrisManager.emitDebris(debris,animation);
    }
    /**
     * Re-entry guard: if a child's deallocation calls back into this object, the nested call
     * returns at once.
     */
    boolean blockDeallocation = false;
    public void _deallocateClass() {
        if (blockDeallocation)
            return;
        blockDeallocation = true;
        // Only the deallocate call depends on the null check; the field is set to null either way.
        if(animation != null) animation._deallocateClass(); animation = null;
        if(additiveAnimation != null) additiveAnimation._deallocateClass(); additiveAnimation = null;
        if(collision != null) collision._deallocateClass(); collision = null;
        // Children are released before the Entity part, so super never sees live animation or
        // collision objects.
        super._deallocateClass();
        // Clearing the flag lets a later deallocation run again instead of being blocked forever.
        blockDeallocation = false;
    }


    public abstract void initialize();
    public void onClick(float x, float y) {
    }
    public abstract boolean onCollision(GameObject obj);

    /**
     * With a zero deltaX, deltaY and deltaRot this returns early, so a sinDeltaRot or cosDeltaRot
     * change alone reaches neither super nor the collision update.
     */
    public void updateFromParent(float deltaX, float deltaY, float deltaRot, float sinDeltaRot, float cosDeltaRot) {
        if (deltaX == 0 && deltaY == 0 && deltaRot == 0) {
            return;
        }
        super.updateFromParent(deltaX, deltaY, deltaRot, sinDeltaRot, cosDeltaRot);

        // Runs after super has moved the object, so the collision shape follows the new transform.
        if (collision != null) {
            collision.update();
        }
    }

    public void updateObjectBounds() {
        // Example: position.x 100, width 40, scaleX 2 gives left 60 and right 140. If neither
        // animation nor collision exists, the bounds keep their previous values.
        if (animation != null) {
            left = position.x - ((animation.getWidth() * this.getScaleX()) / 2);
            right = position.x + ((animation.getWidth() * this.getScaleX()) / 2);
            top = position.y - ((animation.getHeight() * this.getScaleY()) / 2);
            bottom = position.y + ((animation.getHeight() * this.getScaleY()) / 2);
        } else if (collision != null) {
            left = position.x - ((collision.getWidth() * this.getScaleX()) / 2);
            right = position.x + ((collision.getWidth() * this.getScaleX()) / 2);
            top = position.y - ((collision.getHeight() * this.getScaleY()) / 2);
            bottom = position.y + ((collision.getHeight() * this.getScaleY()) / 2);
        }
    }

    public abstract void resetGameObject();

    public void resetEntity() {
        resetGameObject();
    }

    public boolean shouldUpdateObject(Rect rect) {
        if (parentWave != null)
            return true;// The active enemies of a wave should always be updated.
        boolean shouldUpdateObject = false;
        boolean shouldUpdatePath = false;
        boolean shouldUpdateTrackedEntity = false;
        // A parent whose ID is not -1 is asked in turn, so a group member updates whenever its
        // group does.
        if (parent.ID != -1)
            shouldUpdateObject = parent.shouldUpdateObject(rect); //This is to handle groups.
        // The path test is skipped once the parent already requires an update.
        if (!shouldUpdateObject && pathWay != null)
            shouldUpdatePath = isPathInMap(rect);
        if (currentEntityTimeLineManager != null)
            shouldUpdateTrackedEntity = currentEntityTimeLineManager.cinematic.shouldUpdateObject(rect);
        return shouldUpdateObject || shouldUpdatePath || shouldUpdateTrackedEntity || areObjectBoundsInsideRect(rect);
    }

    public boolean areObjectBoundsInsideRect(Rect rect) {
        // Strict comparisons mean bounds that only touch an edge do not count: right 140 against a
        // rect left of 140 gives false.
        return left < rect.right && right > rect.left && top < rect.bottom && bottom > rect.top;
    }

    protected boolean isPathInMap(Rect rect) {
        return (pathWay.left < rect.right && pathWay.right > rect.left && pathWay.top < rect.bottom && pathWay.bottom > rect.top);
    }


    public boolean allowTakeDamageFromKnife() {
        return true;
    }

    public void drawString(PolygonSpriteBatch polygonSpriteBatch, String str, int yOffset, Point scale) {
        Bitmap.drawString(polygonSpriteBatch, str, position.x, position.y + yOffset, scale);
    }

    public boolean isCollisionWithPoint(float x, float y) {
        if (collision == null)
            return false;
        return collision.isCollisionWithPoint(x, y);
    }

    public void onExternalEvent(int eventType, Entity sender) {
        super.onExternalEvent(eventType, sender);

        // Event 10 deals the sender's damage to this object
        if (eventType == 10) {
            takeDamage(sender);
        }
    }

    /**
     * Final, so subclasses change damage handling through the two-argument form; this one passes
     * the sender's own damage value.
     */
    public final void takeDamage(Entity sender) {
        takeDamage(sender, sender.damage);
    }

    public void takeDamage(Entity sender, float damage) {

    }

    public boolean isCollisionWith(Collision itemObject) {
        if (collision == null)
            return false;
        return collision.isCollisionWithOther(itemObject);
    }

    @Override
    public void clearCollisions() {
        // Only the Spine AABB's touched set is cleared; other collision types keep their state.
        if (collision != null && collision.collisionSpineAABB != null) {
            collision.collisionSpineAABB.touchedColliders.clearSet();
        }
    }

    @Override
    protected void createBubblesObj() {
        // A bubble generator is added to the map only for non-GUI entities on water levels whose
        // skeleton has a "bubbles" bone.
        if (!isGUIEntity && LevelInfo.isWaterLevel() && getBoneForBubbles() != null) {
            BubbleGenerator bubbleGenerator = new BubbleGenerator(this, getBoneForBubbles());
            PolygonMap.getInstance().entities.addElement(bubbleGenerator);
        }
    }

    public Bone getBoneForBubbles() {
        return getBone("bubbles");
    }

    private Bone getBone(String name) {
        if (animation != null && animation.skeletonAnimation != null)
            return (animation.skeletonAnimation.skeleton.findBone(name));
        return null;
    }


    public void resetAnimations() {
        if (animation != null)
            animation.currentState = 0;
    }

    @Override
    protected void printSkeletonSounds() {
        if (animation != null && animation.skeletonAnimation != null) {
            animation.skeletonAnimation.printCurrentlyLoopingSounds();
        }
    }

    /**
     * Unlike _deallocateClass, this releases the resources but keeps the fields set.
     */
    public void deallocateGameObject() {
        if (animation != null)
            animation.deallocate();
        if (collision != null)
            collision.deallocate();
        if (additiveAnimation != null)
            additiveAnimation.deallocate();
        if (collision != null)
            collision.deallocate();
    }

    public void updateAnimAndCollOnReset() {
        // Neither field is null-checked here, so both animation and collision must exist.
        animation.updateFrame();
        collision.update();
    }

    public void clickGameObject(float x, float y) {
        onClick(x, y);
    }


}
