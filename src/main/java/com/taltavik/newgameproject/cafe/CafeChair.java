/*
 * A chair fixed to one side of a cafe table. It follows a bone of the table's skeleton each frame,
 * takes the player's draw order, and draws an optional seated customer together with its own
 * skeleton. Clicks on the chair go to its owning table. The table passes its skeleton, a side
 * number from "1" to "4" and a chair type. These pick the attach bone and the customer-sit and
 * player-stand bones exposed to other code. The chair's animation state comes from the current
 * level's table theme.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class CafeChair extends GameObject {
    private boolean paintCustomerInFront;
    private CafeTable cafeTable;
    public Bone playerStandBone, customerSitBone;
    private Bone attachBone;
    public CornerCustomer sittingCustomer;

    public CafeChair(CafeTable cafeTable, SpineSkeleton tableSkeleton, String boneName, String chairType) {
        super(-1);
        // Called before the cafeChairs resource is used to build the animation.
        BitmapCacher.loadCafeTable();

        animation = new SkeletonAnimation(this, BitmapCacher.cafeChairs);
        collision = new CollisionSpine(animation.skeletonAnimation.skeleton);

        this.cafeTable = cafeTable;

        attachBone = getBone(tableSkeleton, boneName);
        // For example side "2" with chair type "A" looks up "customer2_A", and the stand bone
        // below is "playerStand2".
        customerSitBone = tableSkeleton.skeleton.findBone("customer" + boneName + "_" + chairType);
        playerStandBone = tableSkeleton.skeleton.findBone("playerStand" + boneName);
        sittingCustomer = null;

        paintCustomerInFront = true;
        // The theme is appended to "chair" and hashed, so each table theme selects its matching
        // chair animation.
        int hash = PlatformService.getHashCode("chair" + LevelInfo.getCurrentLevel().getTableTheme());
        animation.setState(hash, false, -1);
        // Placed on the attach bone at once, so the first frame is already in place.
        position.set(attachBone.getWorldX(), attachBone.getWorldY());
        animation.updateFrame();
        isClickable = true;

    }

    /**
     * Maps side numbers to table bones; any other string gives null. boneName must therefore be
     * "1" to "4", because the constructor and update read the bone's world position.
     */
    private Bone getBone(SpineSkeleton tableSkeleton, String boneName) {
        switch (boneName) {
            case "1":
                return tableSkeleton.skeleton.findBone("top");
            case "2":
                return tableSkeleton.skeleton.findBone("right");
            case "3":
                return tableSkeleton.skeleton.findBone("bottom");
            case "4":
                return tableSkeleton.skeleton.findBone("left");
            default:
                return null;
        }
    }

    @Override
    public void searchForFootBone() {
        if (animation != null && animation.skeletonAnimation != null) {
            // Overrides the base lookup so draw order is taken from the chair's "drawOrderBone".
            feetBone = animation.skeletonAnimation.skeleton.findBone("drawOrderBone");
        }
    }

    @Override
    public void animationEvent(int trackIndex, float trackTime, String eventName) {

    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    @Override
    public void animationStateComplete(int currentState) {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void onClick(float xClick, float yClick) {
        // Clicking a chair acts as clicking its table.
        cafeTable.onClick(xClick, yClick);
    }

    @Override
    public void initialize() {

    }

    public void addCustomer(CornerCustomer sittingCustomer) {
        this.sittingCustomer = sittingCustomer;
    }

    public void clear() {
        // Restores the leaving customer's visibility before the link is dropped; the chair draws
        // the seated customer itself through paintDirect.
        if (sittingCustomer != null) sittingCustomer.hide = false;
        sittingCustomer = null;
    }

    @Override
    public void update() {
        // Copied from the player every frame, so the chair sorts at the player's depth.
        baseDrawOrder = ViewGameplay.getPlayer().baseDrawOrder;
        // Re-read each frame, so the chair follows the table bone if the table skeleton moves.
        position.set(attachBone.getWorldX(), attachBone.getWorldY());
        animation.updateFrame();
        collision.update();
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point cameraPoint) {
        // The customer is drawn before the chair when paintCustomerInFront is false and after it
        // when true; the collision shape is painted last.
        if (!paintCustomerInFront && sittingCustomer != null) {
            sittingCustomer.paintDirect(polyBatch, cameraPoint);
        }
        SpineSkeleton.paint(polyBatch, animation.skeletonAnimation.skeleton, cameraPoint);
        if (paintCustomerInFront && sittingCustomer != null) {
            sittingCustomer.paintDirect(polyBatch, cameraPoint);
        }
        collision.paint(polyBatch, cameraPoint);
    }

    @Override
    public void resetGameObject() {

    }
}
