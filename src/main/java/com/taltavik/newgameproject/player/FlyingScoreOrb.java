/*
 * A pooled game object that flies from a spawn point to a screen target by steering toward a
 * moving chaser point instead of straight at the target. createGUIFLyingOrb takes an orb from the
 * static pool, resets it through initialize, and configures it through init. It then adds the orb
 * to the map's entity list, so initFlyingScoreOrbPool must run first. Each update slides the
 * chaser along a fixed direction toward the target and moves the orb toward the chaser with eased
 * speed. It also spawns cycling star effects whenever the effect timer fires, and flags the orb
 * for removal near the target. onDestroy hands the orb back to the pool.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.AboveGUIEntitiy;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.VFXTrail;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;

public class FlyingScoreOrb extends GameObject {

    /**
     * Shared by every orb. It is null until initFlyingScoreOrbPool runs and again after
     * _deallocateStatic, and createFlyingScoreOrb dereferences it without a check.
     */
    private static ObjectPool pool;
    public float movementSpeed;
    /**
     * The intermediate point the orb steers toward. It starts offset sideways from the spawn and
     * travels along velocity toward targetPosition.
     */
    public Point targetChaserPosition = new Point();
    public Point targetPosition = new Point();
    /**
     * While true, update skips all movement, effects and removal checks. It is cleared when
     * hideTimer.update() returns true.
     */
    public boolean hide;

    public static final float scoreVFXScale = 3.0f;
    public static final float scoreDelayTimer = 1.0f;
    public static final float scoreVFXTimer = 1.0f;

    public Timer vfxTimer = new Timer(scoreVFXTimer);
    public Timer hideTimer = new Timer(scoreDelayTimer);
    public static int VFX_ANIM_1 = PlatformService.getHashCode("scoreStars1");
    public static int VFX_ANIM_2 = PlatformService.getHashCode("scoreStars2");
    public static int VFX_ANIM_3 = PlatformService.getHashCode("scoreStars3");
    public static int VFX_ANIM_4 = PlatformService.getHashCode("scoreStars4");
    public static int VFX_ANIM_5 = PlatformService.getHashCode("scoreStars5");
    public int scoreToGive;
    public float secondaryMovmentSpeed;
    /**
     * The last star animation used. It is pre-incremented before use, so the sequence runs 1, 2,
     * 3, 4, 5, then wraps back to 1.
     */
    public int index = 0;
    public VFXTrail loopingVFX;
    /**
     * The easing factor passed to Utility.lerp when moving secondaryMovmentSpeed toward
     * movementSpeed. It is 1 by default and 0.06 when init gets a positive xOffset.
     */
    public float lerp = 1;
    public Point dirPoint = new Point();

    public FlyingScoreOrb() {
        super(379);
    }

    public static FlyingScoreOrb createFlyingScoreOrb() {
        // Null means the pool had no free orb, and every caller must handle that.
        FlyingScoreOrb f = (FlyingScoreOrb) pool.newObject(FlyingScoreOrb.class);
        if (f == null) {
            Debug.print("FlyingScoreOrb Pool Empty");
            return null;
        }
        f.initialize();
        return f;
    }

    public static void initFlyingScoreOrbPool(int limit) {
        try {
            pool = new ObjectPool();
            pool.addToPool(FlyingScoreOrb.class, limit);
        } catch (Exception e) {
            Debug.print("Error creating FlyingScoreOrb Pool");
            e.printStackTrace();
        }
    }

    @Override
    public void update() {
        if (hideTimer.update())
            hide = false;
        if (!hide) {
            // The chaser advances only while it is farther than 18 units from the target (squared,
            // 324), so it parks near the target instead of running past it forever.
            if (Utility.getSquareDistanceBetweenTwoPoints(targetChaserPosition, targetPosition) > (18 * 18)) {
                targetChaserPosition.x += velocity.x * movementSpeed;
                targetChaserPosition.y += velocity.y * movementSpeed;
            }
            // Passes a zeroed dirPoint to getDirectionVector as the output point, so the direction
            // is recomputed fresh every frame.
            dirPoint.setZero();
            Point vel = Utility.getDirectionVector(position, targetChaserPosition, dirPoint);
            secondaryMovmentSpeed = Utility.lerp(secondaryMovmentSpeed, movementSpeed, lerp);
            position.x += vel.x * secondaryMovmentSpeed;
            position.y += vel.y * secondaryMovmentSpeed;
            if (vfxTimer.update()) {
                // Pre-increment makes the first effect use animation 1, and the reset below makes
                // the next one after 5 use 1 again.
                VFXTrail.createVFX(getAnim(++index), position, false, 1, 0.0f, scoreVFXScale, AboveGUIEntitiy.getInstance());
                if (index >= 5) {
                    index = 0;
                }

            }
            // Uses a 20-unit radius (squared, 400), which is wider than the 18-unit parking radius
            // of the chaser. An orb that closes in on a parked chaser therefore lands inside it.
            if (Utility.getSquareDistanceBetweenTwoPoints(position, targetPosition) <= 20 * 20)
                setRemove(true);

        }
        // The attached trail follows the orb even while it is hidden.
        if (loopingVFX != null) {
            loopingVFX.position.x = position.x;
            loopingVFX.position.y = position.y;
        }
    }

    /**
     * Maps frames 1 to 5 onto the five star animations; any other value falls back to the first.
     */
    private int getAnim(int frame) {
        switch (frame) {
            case 1:
                return VFX_ANIM_1;
            case 2:
                return VFX_ANIM_2;
            case 3:
                return VFX_ANIM_3;
            case 4:
                return VFX_ANIM_4;
            case 5:
                return VFX_ANIM_5;
        }
        return VFX_ANIM_1;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Returns this instance for reuse; the next createFlyingScoreOrb call runs initialize to
        // clear its old state.
        pool.reclaimObject(this);
    }

    @Override
    public void paint(PolygonSpriteBatch gsb, Point cameraCoords) {
        // Paint alternates between calls. A call with the flag clear queues the orb in the
        // draw-above-GUI list and sets the flag, and the following call only clears it again.
        if (!ignoreGUIListFlagAfterAdding) {
            PolygonMap.getInstance().addToEntitiesToDrawAboveGUIList(this);
            ignoreGUIListFlagAfterAdding = true;
            return;
        }
        ignoreGUIListFlagAfterAdding = false;


    }


    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void animationEvent(int trackIndex, float time, String event) {

    }

    @Override
    public void initialize() {
        // Pooled instances keep values from their earlier flight, so each per-flight field is
        // reset here. Position and velocity are written afterwards by init.
        movementSpeed = 0;
        hide = false;
        targetChaserPosition.setZero();
        targetPosition.setZero();
        vfxTimer.reInitialize(scoreVFXTimer);
        hideTimer.reInitialize(scoreDelayTimer);
        scoreToGive = 0;
        secondaryMovmentSpeed = 0;
        index = 0;
        loopingVFX = null;
        lerp = 1;
        avoidCells = true;
    }

    /**
     * Returns null and adds nothing when the pool is empty. hide is stored on the orb here, while
     * init only uses it to start hideTimer.
     */
    public static FlyingScoreOrb createGUIFLyingOrb(int scoreToGive, Point current, float movementSpeed, float targetX, float targetY, boolean hide, float xOffset, float spawnTime) {
        FlyingScoreOrb flyingOrb = createFlyingScoreOrb();
        if (flyingOrb == null)
            return null;
        flyingOrb.hide = hide;
        flyingOrb.init(scoreToGive, current, movementSpeed, targetX, targetY, hide, xOffset, spawnTime);
        PolygonMap.getInstance().entities.addElement(flyingOrb);
        return flyingOrb;
    }

    private void init(int scoreToGive, Point myPosition, float movementSpeed, float targetX, float targetY, boolean hide, float xOffset, float spawnTime) {
        this.scoreToGive = scoreToGive;
        if (hide) {
            hideTimer.activate();
        }
        // spawnTime sets the interval of the star-effect timer, not a start delay.
        vfxTimer.reInitialize(spawnTime);
        vfxTimer.activate();
        position.x = myPosition.x;
        position.y = myPosition.y;
        this.movementSpeed = movementSpeed;
        targetChaserPosition = new Point();
        // Pushes the chaser toward the screen centre. For example, with a screen width of 800, an
        // orb at x 600 gets dir -1, so an xOffset of 50 puts the chaser at x 550.
        int dir = position.x > GameManager.screenWidth / 2.0f ? -1 : 1;
        targetChaserPosition.x = position.x + dir * xOffset;
        targetChaserPosition.y = position.y;
        targetPosition.x = targetX;
        targetPosition.y = targetY;
        // Only a sideways launch eases in slowly; without an offset, lerp stays at 1 from
        // initialize.
        if (xOffset > 0) {
            lerp = 0.06f;
        }
        // Flight starts at a fifth of full speed, for example 2 when movementSpeed is 10, and
        // update eases it up from there.
        secondaryMovmentSpeed = movementSpeed / 5;
        // The direction from the chaser's start to the target, fixed for the whole flight. update
        // scales it by movementSpeed to slide the chaser.
        this.velocity = Utility.getDirectionVector(targetChaserPosition.x, targetChaserPosition.y, targetPosition.x, targetPosition.y);
    }

    @Override
    public boolean onCollision(GameObject otherObject) {
        return false;
    }

    @Override
    public boolean isPositionInsideRect(Rect rect) {
        return true;
    }

    @Override
    public void delayedUpdate() {

    }

    /**
     * Deallocates every pooled orb in every list, empties the lists, then deallocates the pool
     * itself and nulls it. After this, initFlyingScoreOrbPool must run again before any orb is
     * created.
     */
    public static void _deallocateStatic() {
        if (pool != null) {
            Object all[] = pool.objects.getAllValues();
            for (int i = 0; i < pool.objects.size(); i++) {
                ArrayList arrayList = (ArrayList) all[i];
                for (int j = 0; j < arrayList.size(); j++) {
                    FlyingScoreOrb r = (FlyingScoreOrb) arrayList.elementAt(j);
                    if (r != null)
                        r._deallocateClass();
                }
                arrayList.removeAllElements();
            }
            pool._deallocateClass();
        }
        pool = null;
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }

    @Override
    public boolean shouldUpdateGridCell() {
        return false;
    }
}
