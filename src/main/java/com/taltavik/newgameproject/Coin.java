/*
 * A coin shown at the screen position of a world point, which flies toward the HUD info widget and
 * removes itself on arrival. targetX and targetY are static and shared by all coins, and each new
 * coin's constructor reads them again from HUDManager.info. Each update closes 10% of the gap on
 * each axis, and the coin is removed once it is within 10 units of the target on both axes.
 * createCoin registers coins with HUDManager for drawing.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class Coin extends GameObject {

    /**
     * Both constants hash the same name, so they hold equal values.
     */
    public static final int COIN_START =PlatformService.getHashCode("coin");
    public static final int COIN_LOOP = PlatformService.getHashCode("coin");

    private boolean firstUpdate;
    public static float targetX;
    public static float targetY;

    public Coin(float x,float y) {
        super(359);
        position.set(x,y);
        animation = new SkeletonAnimation(this, BitmapCacher.powerUps);
        animation.setState(COIN_START, false, 1);
        animation.skeletonAnimation.setDeltaTime(3);
        this.firstUpdate = true;
        // The target is read at construction time, overwriting the value shared with every coin
        // already in flight.
        targetX = HUDManager.info.getWorldX();
        targetY = HUDManager.info.getWorldY();
    }

    @Override
    public void initialize() {

    }

    public static Coin createCoin(float tX , float tY) {
        // Converts the world point to screen coordinates, matching the HUD target the coin flies
        // toward.
        float x = Utility.getScreenCoOrdinateX(tX);
        float y = Utility.getScreenCoOrdinateY(tY);
        Coin coin = new Coin(x,y);
        HUDManager.addCoinsToDraw(coin);

        return coin;
    }

    private void onTaken() {

    }

    public static void Explode(Point position) {

    }

    @Override
    public void update() {
        // The first update only advances the animation and returns, so the coin shows at its spawn
        // point before it moves.
        if (this.firstUpdate) {
            this.firstUpdate = false;
            animation.updateFrame(3);
            return;
        }
        position.x = Utility.lerp(position.x,targetX,0.1f);
        position.y = Utility.lerp(position.y,targetY,0.1f);

        // Both axes must be within 10: a coin 9 off in x but 12 off in y keeps moving.
        if(Math.abs(position.x - targetX) < 10 && Math.abs(position.y - targetY) < 10) {
            this.setRemove(true);
        }

        // A fixed 0.2 scale is reapplied to the root bone each update, so the skeleton draws at
        // 20% size.
        this.setScale(0.2f);
        animation.skeletonAnimation.skeleton.getRootBone().setScale(getScaleX());

        animation.updateFrame(3);
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {
        if(trackIndex == COIN_START){

            animation.setState(COIN_LOOP, true, -1);

        }
    }

    @Override
    public void paint(PolygonSpriteBatch g, Point cameraOffset) {
        SpineSkeleton.paint(g, animation.skeletonAnimation.skeleton, cameraOffset);
    }

    @Override
    public boolean onCollision(GameObject collider) {
        return false;
    }

    @Override
    public void resetGameObject() {

    }
}
