/*
 * A clickable Spine-animated bin. Clicking sends the player to a stand point beside it. External
 * message 622 makes the player throw away its oldest food, plays a sound if anything was thrown,
 * and runs the touched animation once before returning to idle. The last instance constructed is
 * kept in the static instance field.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class CafeDustBin extends GameObject {

    private final Bone playerStandBone;
    /**
     * Can be replaced by parseAnimToSet, so the return to idle after TOUCHED uses the animation
     * set from the map.
     */
    public int IDLE = PlatformService.getHashCode("dustbin");
    public static int TOUCHED;
    public static CafeDustBin instance;

    public CafeDustBin(EntityMapInfo entityMapInfo) {
        super(374, entityMapInfo);
        // Static, but reassigned by every constructor.
        TOUCHED = PlatformService.getHashCode("dustbin_making");
        animation = new SkeletonAnimation(this, BitmapCacher.dustBinSkeletonResoruce);
        animation.setState(IDLE, false, -1);
        collision = new CollisionSpine(animation.skeletonAnimation.skeleton);
        setCollisionAttributes();
        isClickable = true;
        instance = this;
        playerStandBone = animation.skeletonAnimation.skeleton.findBone("playerStandBone");
    }

    public static CafeDustBin getInstance() {
        return instance;
    }

    @Override
    public void parseAnimToSet(String animToSet) {
        // For a value such as name*3, the part before the asterisk becomes IDLE, and the number
        // after it is passed where the plain form passes -1.
        if (animToSet.contains("*")) {
            String[] split = animToSet.split("\\*");
            IDLE = PlatformService.getHashCode(split[0]);
            animation.setState(PlatformService.getHashCode(split[0]), true, Integer.parseInt(split[1]));
        } else {
            IDLE = PlatformService.getHashCode(animToSet);
            animation.setState(IDLE, true, -1);
        }
    }

    @Override
    public void update() {
        // The root bone scale follows the object's x scale before the frame advances, so the
        // collision update that follows sees the current pose.
        animation.skeletonAnimation.skeleton.getRootBone().setScale(getScaleX());
        animation.updateFrame();
        collision.update();
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        SpineSkeleton.paint(polygonSpriteBatch, animation.skeletonAnimation.skeleton, point);
        collision.paint(polygonSpriteBatch, point);
    }

    @Override
    public void animationEvent(int কলিজা, float ধড়কন, String পালবেনা) {
    }

    @Override
    public void animationStateComplete(int পালবেনা) {
        // Only the end of the touched animation returns the bin to IDLE.
        if (পালবেনা == TOUCHED) animation.setState(IDLE, false, -1);
    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void onClick(float x, float y) {
        float posX = position.x;
        float posY = position.y;

        // Falls back to the bin's own position when no destination point is found.
        Point point = getClosestToPlayerWaitressDestPoint();
        if (point != null) {
            posX = point.x;
            posY = point.y;
        }

        ViewGameplay.getPlayer().setDestinationPosition(posX, posY, this, true, position.x, position.y);
    }

    @Override
    public void onExternalEvent(int message, Entity sender) {
        super.onExternalEvent(message, sender);
        // The touched animation plays even when nothing was thrown; only the sound depends on the
        // result.
        if (message == 622) {
            if(ViewGameplay.getPlayer().throwOldestFood())
                playSound();
            animation.setState(TOUCHED, false, 1);
        }
    }

    private void playSound() {
        // A result of 0 or 1 plays sound 227 or 228.
        int random = PlatformService.nextInt(2);
        switch (random) {
            case 0:
                SoundManager.playNonBlocking(227, false, 1, 0, 0);
                break;
            case 1:
                SoundManager.playNonBlocking(228, false, 1, 0, 0);
                break;
        }
    }

    private void setCollisionAttributes() {

    }

    @Override
    public void initialize() {

    }

    @Override
    public void delayedUpdate() {

    }



}
