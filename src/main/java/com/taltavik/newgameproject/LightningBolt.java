/*
 * Draws a stretched, fading lightning strip between two game objects, and damages both ends in
 * onDestroy. setLightiningboltEndPoint arms a bolt with its ends, animation, impact effect and
 * lifetime. Each update counts the timer down, keeps one impact effect pinned to each end through
 * playImpactVFX, advances the animation and lowers the alpha that paint uses. The bolt marks
 * itself for removal when the timer runs out or an end is lost. While the static hide flag is set,
 * updating and drawing are suspended.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.Bitmap;

public class LightningBolt extends GameObject {

    /**
     * Static, so the flag is shared by every bolt. A bolt that loses its ends is removed without
     * setting it, so it does not stop the other bolts.
     */
    public static boolean hide = false;
    public GameObject sourceEntity;
    public GameObject destinationEntity;

    /**
     * Alpha lost per update. It is final and computed once in the constructor from the initial
     * timer, so a different duration given to setLightiningboltEndPoint does not change it.
     */
    private final float alphaDecrementRate;
    private VFXData impactVFXData;
    private int currentAlpha = 0;

    /**
     * Impact effects at the two ends. They are null until playImpactVFX creates them, and cleared
     * again when they complete or the bolt is destroyed.
     */
    Entity sourceImpact;
    Entity destinationImpact;
    Timer timeToLive = new Timer(0.5f);
    boolean blockDeallocation = false;
    /**
     * Bounce count set by setLightiningboltEndPoint; onDestroy subtracts it from 6 to get the
     * damage for EnemyCustomAnim ends.
     */
    private int currrentBounce;

    public LightningBolt() {
        super(863);

        ID = 863;
        targetable = false;
        // The packing mode is set before the laser assets load and is not restored afterwards.
        Bitmap.setCurrentPackingMode(Bitmap.Packing.NONE);
        BitmapCacher.loadLaserAssets();

        if (damage != 0) this.damage = damage;
        else this.damage = 1;

        this.animation = BitmapCacher.laserAnimations.get("thunder2");
        this.impactVFXData = VFXData.parse("impact_blue1");
        collision = new CollisionAABB(this);
        collision.setCollisionLayer("ignoreCollisions");

        hide = false;
        timeToLive.activate();

        // Example: if getMaxFrames returned 30, the rate is 8.5. Because the compound subtraction
        // truncates to int, alpha goes 255, 246, 237, losing 9 per update, and is clamped to 0 on
        // the 29th update.
        alphaDecrementRate = 255f / (int) timeToLive.getMaxFrames();
        currentAlpha = 255;
    }

    @Override
    public void initialize() {

    }

    @Override
    public void _deallocateClass() {
        // A nested call made while super._deallocateClass runs returns at once, so the parent
        // teardown runs once per outer call; the flag is cleared afterwards so a later call still
        // works.
        if (blockDeallocation) return;
        blockDeallocation = true;
        super._deallocateClass();
        blockDeallocation = false;
    }

    @Override
    public void resetGameObject() {
    }

    public static void _deallocateStatic() {
    }

    public static void _initStatic() {

    }

    @Override
    protected void paintDebug(PolygonSpriteBatch pbatch, Point cameraPoint) {
        if (hide) return;
        drawBounds(pbatch, cameraPoint);
    }

    @Override
    public void animationEvent(int index, float value, String event) {
    }

    @Override
    public void animationStateComplete(int currentAnimation) {
    }

    @Override
    public void update() {
        // On expiry the bolt is marked for removal, but the rest of this update still runs.
        if (timeToLive.update()) {
            timeToLive.deactivate();
            setRemove(true);
        }

        // A bolt with a missing end, or with both ends dead, stops updating and is removed in the
        // same update.
        if (sourceEntity == null || destinationEntity == null) {
            setRemove(true); return;
        } else if (sourceEntity.currentHP <= 0 && destinationEntity.currentHP <= 0) {
            setRemove(true); return;
        }
        if (hide) {
            return;
        }

        playImpactVFX();

        animation.updateFrame();

        currentAlpha -= alphaDecrementRate;
        if (currentAlpha < 0) {

            currentAlpha = 0;

        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void paint(PolygonSpriteBatch pbatch, Point cameraPoint) {
        // The blend functions are read before drawing and set back afterwards, so the batch leaves
        // with the functions it came in with.
        int srcFunc = pbatch.getBlendSrcFunc();
        int dstFunc = pbatch.getBlendDstFunc();

        if (hide || sourceEntity == null || destinationEntity == null) return;
        Point sourcePoint = sourceEntity.position;
        Point destinationPoint = destinationEntity.position;

        Bitmap bmp = animation.spriteFrames[animation.currentState][animation.currentFrame].bitmap;
        // The strip starts at the source, is rotated to the line's angle from horizontal, and is
        // centred on that line by the half-height offset and origin. Its unscaled length is the
        // distance divided by scaleX, so scaling makes it span the full gap: a distance of 200 at
        // scaleX 2 gives 100 pixels drawn at double size.
        Bitmap.drawRepeatingBitmap(pbatch, bmp, sourcePoint.x, sourcePoint.y - bmp.getHeight() / 2f, 0, -1, (int) (Utility.getDistanceBetweenTwoPoints(sourcePoint, destinationPoint) * (1 / getScaleX())), bmp.getHeight(), 0, bmp.getHeight() / 2, (float) Utility.getAngleOfLineWithHorizontal(sourcePoint, destinationPoint), getScaleX(), getScaleY(), cameraPoint, 255, 255, 255, currentAlpha);

        pbatch.setBlendFunction(srcFunc, dstFunc);
    }

    @Override
    public void onAdditiveVFXComplete(AdditiveVFX vfx, int index) {
        super.onAdditiveVFXComplete(vfx, index);
        // A finished impact effect is removed and its field cleared, so the next playImpactVFX
        // call creates a fresh one at that end.
        if (vfx.equals(sourceImpact)) {
            sourceImpact.setRemove(true);
            sourceImpact = null;
        } else if (vfx.equals(destinationImpact)) {
            destinationImpact.setRemove(true);
            destinationImpact = null;
        }
    }

    @Override
    public void onVFXComplete(VFX vfx, int index) {
        super.onVFXComplete(vfx, index);
        if (vfx.equals(sourceImpact)) {
            sourceImpact.setRemove(true);
            sourceImpact = null;
        } else if (vfx.equals(destinationImpact)) {
            destinationImpact.setRemove(true);
            destinationImpact = null;
        }
    }

    /**
     * Each end gets one impact effect, created on the first call with this bolt passed to
     * createVFX and afterwards only moved to that end's current position. Nothing happens while an
     * end is missing.
     */
    public void playImpactVFX() {
        if (sourceEntity != null && destinationEntity != null) {

            if (sourceImpact == null)
                sourceImpact = VFXData.createVFX(impactVFXData, sourceEntity.position.x, sourceEntity.position.y, false, -1, 0, getScaleY(), false, this, false, null);
            else {
                sourceImpact.position.x = sourceEntity.position.x;
                sourceImpact.position.y = sourceEntity.position.y;
            }

            if (destinationImpact == null)
                destinationImpact = VFXData.createVFX(impactVFXData, destinationEntity.position.x, destinationEntity.position.y, false, -1, 0, getScaleY(), false, this, false, null);
            else {
                destinationImpact.position.x = destinationEntity.position.x;
                destinationImpact.position.y = destinationEntity.position.y;
            }
        }
    }

    /**
     * Re-arms the bolt for reuse: full alpha, hide cleared for every bolt, removal unmarked, and
     * the timer restarted with duration. Impact effects already created keep running; impactVFX is
     * used only for effects created after this.
     */
    public void setLightiningboltEndPoint(GameObject source, GameObject destination, String animationName, VFXData impactVFX, float duration, int currentBounce) {
        currentAlpha = 255;
        hide = false;
        setRemove(false);
        animation = BitmapCacher.laserAnimations.get(animationName);
        impactVFXData = impactVFX;

        timeToLive.reInitialize(duration);
        timeToLive.activate();
        sourceEntity = source;
        destinationEntity = destination;
        currrentBounce = currentBounce;
    }

    /**
     * Clears both impact effects, then damages the ends. The source is skipped when it is a
     * Player, while the destination is damaged whatever its type. EnemyCustomAnim ends take 6 -
     * currrentBounce, so bounce 2 deals 4; any other object takes 999.
     */
    @Override
    public void onDestroy() {
        if (sourceImpact != null) {
            sourceImpact.setRemove(true);
            sourceImpact = null;
        }

        if (destinationImpact != null) {
            destinationImpact.setRemove(true);
            destinationImpact = null;
        }

        if (sourceEntity != null && !(sourceEntity instanceof Player)) {
            if (sourceEntity instanceof EnemyCustomAnim)
                sourceEntity.takeDamage(this, 6 - currrentBounce);
            else sourceEntity.takeDamage(this, 999);
        }

        if (destinationEntity != null) {

            if (destinationEntity instanceof EnemyCustomAnim)
                destinationEntity.takeDamage(this, 6 - currrentBounce);
            else destinationEntity.takeDamage(this, 999);
        }
    }

    public void setDrawOrder(float drawOrder) {
        this.drawOrder = drawOrder;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }
}
