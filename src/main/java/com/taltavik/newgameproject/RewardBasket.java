/*
 * Map entity that activates a Switch_v2 once its child objects fall to a threshold, then flags
 * itself for removal. The constructor reads the condition from the map attributes, and
 * onCreatedAllObjects records the starting child count that the reduce condition compares against,
 * so that callback has to run before update can judge a reduction. Each update first follows the
 * parent bone, if there is one, and then tests the condition. Parent movement arrives through
 * updateFromParent, which repositions this object and passes the same move on to its children.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.views.ViewGameplay;

public class RewardBasket extends GameObject {

    /**
     * Trigger condition codes. Any other attribute text leaves triggerCondition at 0, which
     * matches neither code, so such a basket never triggers.
     */
    public static final int ZERO_CHILDREN = 1;
    public static final int REDUCE_CHILDREN = 2;

    public Switch_v2 switch_v2;
    public Point vfxPosition;
    /**
     * Re-entry guard, set while _deallocateClass runs, so a nested call back into it returns at
     * once instead of releasing the switch and point a second time.
     */
    boolean blockDeallocation = false;
    private int triggerCondition;
    private boolean removeChildrenOnDie;
    private int originalChildrenSize;

    public RewardBasket(int gameObjectID, EntityMapInfo entityMapInfo) {
        super(gameObjectID, entityMapInfo);
        initialize();
        readAttributes(entityMapInfo);
        calculateBounds(entityMapInfo);
    }

    public static void _deallocateStatic() {

    }

    @Override
    protected void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // Taken once every map object exists, so the count includes each child attached during
        // loading; REDUCE_CHILDREN compares the live count against it.
        originalChildrenSize = childrenList.size();
    }

    @Override
    public void _deallocateClass() {
        if (blockDeallocation) {
            return;
        }
        blockDeallocation = true;
        if (switch_v2 != null) {
            switch_v2._deallocateClass();
        }
        switch_v2 = null;
        if (vfxPosition != null) {
            vfxPosition._deallocateClass();
        }
        vfxPosition = null;
        super._deallocateClass();
        blockDeallocation = false;
    }

    private void readAttributes(EntityMapInfo entityMapInfo) {
        // A missing attribute means zeroChildren. removeChildrenOnDie defaults to true, and
        // Boolean.parseBoolean turns any text other than a case-insensitive true into false.
        String conditionString = entityMapInfo.attributes.get("triggerCondition", "zeroChildren");
        if (conditionString.equals("zeroChildren")) {
            triggerCondition = ZERO_CHILDREN;
        } else if (conditionString.equals("reduceChildren")) {
            triggerCondition = REDUCE_CHILDREN;
        }
        removeChildrenOnDie = Boolean.parseBoolean(entityMapInfo.attributes.get("removeChildrenOnDie", "true"));
    }

    private void calculateBounds(EntityMapInfo entityMapInfo) {
        // Bounds entries are offsets from the position: index 0 left, 1 top, 2 right, 3 bottom.
        // For example, bounds {-10, -5, 10, 5} at (100, 200) give left 90, right 110, top 195,
        // bottom 205.
        left = position.x + entityMapInfo.bounds[0];
        right = position.x + entityMapInfo.bounds[2];
        top = position.y + entityMapInfo.bounds[1];
        bottom = position.y + entityMapInfo.bounds[3];
    }

    @Override
    public void update() {
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            rotation = parentBone.getRotation();
            this.setScale(parentBone.getScaleX(), parentBone.getScaleY());
        }
        // Both branches flag the basket for removal; a missing switch first resets the primary
        // player's buttons and then reports the error.
        if (triggered()) {
            if (switch_v2 == null) { //validation
                ViewGameplay.playerQuery.getPrimaryPlayer().resetAllButtons();
                GameError.throwError(name + ": Switch Missing", 1);
            } else {
                switch_v2.activate();
            }
            setRemove(true);
        }
    }

    private boolean triggered() {
        // Example with three children at load: under REDUCE_CHILDREN, losing one leaves 2 < 3 and
        // triggers; under ZERO_CHILDREN, all three must be gone.
        return (triggerCondition == ZERO_CHILDREN && childrenList.size() == 0)
                || (triggerCondition == REDUCE_CHILDREN && childrenList.size() < originalChildrenSize);
    }

    @Override
    public void removeChildrenOnSelfRemove() {
        // When the attribute is false, the children stay in place after this basket is removed.
        if(removeChildrenOnDie) {
            super.removeChildrenOnSelfRemove();
        }
    }

    @Override
    public void updateFromParent(float adtx, float adty, float adRot, float newRotation,float newScaleX) {
        // The comparison is exact, so only a call with all three deltas zero is skipped; a scale
        // change that arrives alone is not applied.
        if (adRot == 0 && adty == 0 && adtx == 0) {
            // nothing changed
            return;
        }

        saveOldParameters();
        position.x += adtx;
        position.y += adty;


        // The object is first translated by the parent's movement, then the point is placed again
        // about the parent's position using the new rotation and scale. Adding the difference
        // below puts the position exactly on that rotated point.
        float newXPos = Utility.getRotatedPointX(parent.position.x, parent.position.y, position.x, position.y, newRotation,newScaleX);
        float newYPos = Utility.getRotatedPointY(parent.position.x, parent.position.y, position.x, position.y, newRotation,newScaleX);

        float distx = newXPos - position.x;
        float disty = newYPos - position.y;


        position.x += distx;
        position.y += disty;
        rotation += adRot;

        // Registers this object again in the map grid cell for its new position, then sends the
        // same move on to its children.
        if (PolygonMap.getInstance() != null) {
            if (gameObject != null) {
                PolygonMap.getInstance().mapGrid.addGameObjectToCell(this);
            }
        }

        updateChildren();
    }


    @Override
    public boolean onCollision(GameObject collider) {
        return false;
    }

    @Override
    public void initialize() {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void animationEvent(int trackIndex, float totalDuration, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetGameObject() {

    }
}
