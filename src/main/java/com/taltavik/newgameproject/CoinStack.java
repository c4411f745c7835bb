/*
 * An animated coin stack placed in the map at a world point, which pays out coins. Its
 * construction picks one of four stack animations at random, and can show an x2 badge. An
 * animation callback with track index 16 activates a timer. Each time the timer fires, one Coin is
 * spawned at the stack's position, and after the last one the timer is deactivated and the stack
 * marks itself for removal. createCoinStack always asks for NO_OF_COINS coins and adds the stack
 * to PolygonMap's entity list.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class CoinStack extends GameObject {
    public static final int NO_OF_COINS = 4;
    private static String[] coinStackAnims = {"coinStack1", "coinStack2", "coinStack3", "coinStack4"};
    /**
     * The gap between successive coins. With 4 coins, the last appears about 0.16 s after the
     * timer starts.
     */
    public static final float COIN_SPAWN_INTERVAL = 0.04f;
    public static final float LERP = 0.1f;
    private int noOfCoinsToSpawn;
    /**
     * Stays idle until animationEvent activates it, so no coins appear before the animation
     * reaches that point.
     */
    private Timer coinSpawnTimer;

    public CoinStack(float x, float y, int nCoinsToSpawn, boolean showDoubleBadge) {
        super(359);
        position.set(x, y);
        this.noOfCoinsToSpawn = nCoinsToSpawn;

        this.coinSpawnTimer = new Timer(COIN_SPAWN_INTERVAL);

        this.animation = new SkeletonAnimation(this, BitmapCacher.powerUps);
        // nextInt(4) gives an index from 0 to 3, whose name is hashed into the animation state id.
        animation.setState(PlatformService.getHashCode(coinStackAnims[PlatformService.nextInt(coinStackAnims.length)]), false, 1);

        if (showDoubleBadge) {
            // Shows the x2 attachment in the skeleton's x2 slot.
            this.animation.skeletonAnimation.skeleton.setAttachment("x2", "x2");
        }

        DebugScreenDisplay.showToast("coins " + nCoinsToSpawn, 2500);


        // Sets the stack's base draw order to 100.
        baseDrawOrder = 100;
    }

    @Override
    public void initialize() {

    }

    public static CoinStack createCoinStack(float x, float y, boolean showDoubleBadge) {
        CoinStack stack = new CoinStack(x, y, NO_OF_COINS, showDoubleBadge);

        PolygonMap.getInstance().entities.addElement(stack);
        return stack;
    }

    private void onTaken() {

    }

    @Override
    public void update() {
        if (this.coinSpawnTimer.update()) {
            // The count is decremented before the coin is created, so a stack built with 4 reaches
            // zero right after its fourth coin and then stops.
            this.noOfCoinsToSpawn--;
            Coin.createCoin(position.x, position.y);

            if (noOfCoinsToSpawn == 0) {
                this.coinSpawnTimer.deactivate();
                this.setRemove(true);
            }
        }

        // A fixed 0.2 scale is pushed to the root bone every update, as Coin does.
        this.setScale(0.2f);
        animation.skeletonAnimation.skeleton.getRootBone().setScale(getScaleX());

        animation.updateFrame();
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
        // Event 16 starts spawning the coins.
        if (trackIndex == 16) {
            // The test is made on trackIndex, not on eventName.
            coinSpawnTimer.activate(true);
        }
    }

    @Override
    public void animationStateComplete(int trackIndex) {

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
