/*
 * Draws and resolves a damaging beam between two shared points, running as an enemy-type entity.
 * An owner supplies the end points with setLaserBeamEndPoints and the four-corner collision quad
 * with updateLaserBeamCollisionPoly; updateObjectBounds then derives the bounding box from that
 * quad. Painting tiles the current animation frame along the start-to-target line. Collisions
 * sample the other object's shape at the start x, push the target end to the hit, deal damage and
 * place an impact effect there. Static flags, cleared by preUpdate each frame, record whether any
 * active beam inside the sound area wants the laser sound, and at what peak volume.
 */
package com.taltavik.newgameproject.laserNode;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.platform.Bitmap;

public class LaserBeam extends Enemy
{
    public Point startingPosition;
    public Point targetPosition;
    /**
     * While true, painting, updating, collision handling and collision-shape updates all return
     * early, so a hidden beam neither draws nor hurts.
     */
    public boolean hide = false;
    /**
     * Set to -1 before each draw and passed as the repeat offset to drawRepeatingBitmap.
     */
    int repeatOffset = 0;
    /**
     * Guards _deallocateClass against re-entry while this beam's own teardown is still running.
     */
    boolean blockDeallocation = false;
    /**
     * Impact effect currently on screen; it is reused and moved while alive, and the completion
     * callbacks clear it so the next hit spawns a fresh one.
     */
    Entity impactVFX = null;
    private static long laserSoundInstanceID;
    /**
     * Shared by all beams: the loudest volume among beams that flagged the sound since the last
     * preUpdate.
     */
    private static float highestVolumeOfLaser;
    /**
     * Shared by all beams: becomes true once any active beam inside PolygonMap.soundRect updates
     * after the last preUpdate.
     */
    private static boolean playLaserSound;
    private Bitmap line;
    private VFXData impactVFXData;
    /**
     * shouldDrawLaser is the on/off state set by activate, and a qualifying hit also forces it on.
     */
    private boolean shouldDrawLaser, shouldDrawLines;

    public static void _initStatic(){
        laserSoundInstanceID = 0;
        playLaserSound = false;
        highestVolumeOfLaser = 0;
    }

    public static void _deallocateStatic(){
        playLaserSound = false;
    }

    public LaserBeam(int gameObjectID, EntityMapInfo entityMapInfo, float damage, boolean isPlayerLaser, String animationName, String anticipationName, VFXData impactVFXData)
    {
        super(gameObjectID, entityMapInfo);

        targetable = false;

        Bitmap.setCurrentPackingMode(Bitmap.Packing.NONE);

        BitmapCacher.loadLaserAssets();

        line = BitmapCacher.laserAnticipations.get(anticipationName);
        line.setWrap(Bitmap.WRAP_REPEAT,0);

        // A damage of exactly 0 is read as unset and becomes 1; any other value, negative
        // included, is kept as given.
        if (damage != 0) {
            this.damage = damage;
        } else {
            this.damage = 1;
        }

        maxVolume = volume;
        // The four corners start at zero; the owner writes the real quad through
        // updateLaserBeamCollisionPoly.
        float[][] vertices = new float[4][2];
        collision = new CollisionPoly("laserCollider", new float[]{position.x, position.y, position.z}, vertices, left, right, top, bottom, entityMapInfo.attributes);
        // Player beams go on the playerBullet layer, all others on enemyBulletNonDestroyable.
        if (isPlayerLaser) {
            ((CollisionPoly) collision).setCollisionLayer("playerBullet");
        } else ((CollisionPoly) collision).setCollisionLayer("enemyBulletNonDestroyable");

        animation = BitmapCacher.laserAnimations.get(animationName);
        this.impactVFXData = impactVFXData;
        // Only player beams join this list; setRemove(true) takes them out again.
        if(isPlayerLaser)CustomBulletManager.getInstance().playerLaserBeams.addElement(this);

		hide = false;
    }

    @Override
    protected void onCreatedAllObjects()
    {

    }

    /**
     * Must run once per frame before beams update, so the shared sound flags describe the current
     * frame only.
     */
    public static void preUpdate(){
        playLaserSound = false;
        highestVolumeOfLaser = 0f;
    }
    public static void postUpdate() {

    }

    @Override
    public void _deallocateClass()
    {
        if (blockDeallocation)return;
        blockDeallocation = true;

        // Releases the end point objects that setLaserBeamEndPoints stored by reference.
        if(startingPosition != null)startingPosition._deallocateClass();
        startingPosition = null;

        if(targetPosition != null)targetPosition._deallocateClass();
        targetPosition = null;

        if(line != null)line.dispose();
        line = null;

        // Parent teardown runs after this class's fields are released; the guard is lifted
        // afterwards so a later call works again.
        super._deallocateClass();
        blockDeallocation = false;
    }

    @Override
    protected void paintEnemy(PolygonSpriteBatch ex, Point cameraPoint)
    {
		if(hide)return;
		
        // The width passed is the world length divided by the x scale, and the scale is applied
        // again when drawing: a distance of 200 at scale 2 gives a width of 100, which is drawn
        // back out to 200.
        float defaultScale = getScaleX();
        Bitmap bitmap = animation.spriteFrames[animation.currentState][animation.currentFrame].bitmap;
        repeatOffset = -1;
        // The strip is drawn from the start point shifted up by half the frame height, with its
        // pivot at (0, half height), so it is centred on the start-target line and rotates around
        // the start.
        Bitmap.drawRepeatingBitmap(ex, bitmap, startingPosition.x, startingPosition.y - (bitmap.getHeight() / 2), repeatOffset, -1,
                (int) (Utility.getDistanceBetweenTwoPoints(startingPosition, targetPosition) *(1.0f/defaultScale)), bitmap.getHeight(),
                0, bitmap.getHeight() / 2, (float) Utility.getAngleOfLineWithHorizontal(startingPosition, targetPosition),
                getScaleX(), getScaleY(), cameraPoint);
        collision.paint(ex, cameraPoint);
    }
    @Override
    protected void paintDebug(PolygonSpriteBatch ex, Point cameraPoint)
    {
		if(hide)return;
        drawBounds(ex, cameraPoint);
    }

    @Override
    protected void updateEnemy()
    {
		if(hide)return;
        animation.updateFrame();
        // Only an active beam whose bounds lie in the sound rect can request the laser sound; the
        // comparison keeps the loudest such beam's volume.
        if(shouldDrawLaser) {
            if(areObjectBoundsInsideRect(PolygonMap.soundRect)){
                playLaserSound = true;
                highestVolumeOfLaser = volume > highestVolumeOfLaser? volume : highestVolumeOfLaser;
            }
        }
    }


    @Override
    protected void onCollisionEnemy(GameObject obj) {
		if(hide)return;
        // Immune, hidden or already dead objects are ignored entirely, with no damage and no
        // impact effect.
        if(!obj.isImmune && !obj.hide){
            if(obj.currentHP <= 0) return;
        } else {
            return;
        }

        boolean collided = false;

        // Samples the other object's outline on the vertical line through the beam start, so the
        // hit test uses the start x rather than the beam's angle.
        float lowestX = startingPosition.x;

        //Collision With Enemies:
        float[] yFactors = obj.collision.getPointsOfIntersectionY(lowestX);
        if(yFactors == null) return;
        // Of the crossings, the one nearest the start y is taken.
        float actualY = Utility.getClosestValueFromArray(yFactors, startingPosition.y);

        // A hit counts only at or beyond the current target y, and it moves the target end there.
        // Example: start y 100, target y 400 and crossings {450, 500} give 450, so the target
        // moves to 450 and damage is dealt; a nearest crossing of 250 prints No Collision instead.
        if (actualY >= targetPosition.y) {
            targetPosition.y = actualY;
            collided = true;
            shouldDrawLaser = true;
        } else {
            Debug.print("No Collision");
        }

        if(collided){
            boolean didCollide = true;
            if(didCollide){
                obj.takeDamage(this, damage);
            }
        }
        // Runs whenever crossings were found, hit or not, so the impact effect sits at the current
        // target end.
        playImpactVFX();
    }

    /**
     * Copies the origin and the four corner offsets relative to it into the quad in place;
     * position needs two entries and vertices four pairs. Bounds are refreshed only by
     * updateObjectBounds, not here.
     */
    public void updateLaserBeamCollisionPoly(float[] position, float[][] vertices){
		if(hide)return;
        ((CollisionPoly)collision).collisionPoly.position[0] = position[0];
        ((CollisionPoly)collision).collisionPoly.position[1] = position[1];

        ((CollisionPoly)collision).collisionPoly.vertices[0].x = vertices[0][0];
        ((CollisionPoly)collision).collisionPoly.vertices[0].y = vertices[0][1];

        ((CollisionPoly)collision).collisionPoly.vertices[1].x = vertices[1][0];
        ((CollisionPoly)collision).collisionPoly.vertices[1].y = vertices[1][1];

        ((CollisionPoly)collision).collisionPoly.vertices[2].x = vertices[2][0];
        ((CollisionPoly)collision).collisionPoly.vertices[2].y = vertices[2][1];

        ((CollisionPoly)collision).collisionPoly.vertices[3].x = vertices[3][0];
        ((CollisionPoly)collision).collisionPoly.vertices[3].y = vertices[3][1];
    }

    /**
     * Builds the box as the origin plus the min and max corner offsets, with top taken as the
     * smallest y. Example: origin x 50 with x offsets {0, 0, 100, 100} gives left 50 and right
     * 150.
     */
    private void updateCollisionPolyBounds(Point[] vertices) {
		if(hide)return;
        float v0 = vertices[0].x;
        float v1 = vertices[1].x;
        float v2 = vertices[2].x;
        float v3 = vertices[3].x;

        right = ((CollisionPoly) collision).collisionPoly.position[0] + Utility.getMaxValue(v0, v1, v2, v3);
        ((CollisionPoly) collision).collisionPoly.right = right;

        left = ((CollisionPoly) collision).collisionPoly.position[0] + Utility.getMinValue(v0, v1, v2, v3);
        ((CollisionPoly) collision).collisionPoly.left = left;

        float v0y = vertices[0].y;
        float v1y = vertices[1].y;
        float v2y = vertices[2].y;
        float v3y = vertices[3].y;

        top = ((CollisionPoly) collision).collisionPoly.position[1] + Utility.getMinValue(v0y, v1y, v2y, v3y);
        ((CollisionPoly) collision).collisionPoly.top = top;

        bottom = ((CollisionPoly) collision).collisionPoly.position[1] + Utility.getMaxValue(v0y, v1y, v2y, v3y);
        ((CollisionPoly) collision).collisionPoly.bottom = bottom;
    }

    /**
     * Stores the given points themselves, not copies, so moving them moves the beam, and
     * onCollisionEnemy writes straight into targetPosition.
     */
    public void setLaserBeamEndPoints(Point startPosition, Point targetPosition){
        startingPosition = startPosition;
        this.targetPosition = targetPosition;
    }

    public void activate(boolean activate){
        shouldDrawLaser = activate;
    }

    @Override
    public void updateObjectBounds()
    {
        updateCollisionPolyBounds(((CollisionPoly) collision).collisionPoly.vertices);
    }

    public void setDrawOrder(float drawOrder){
        this.drawOrder = drawOrder;
    }
    public void shouldDrawLines(boolean shouldDrawLines){
        this.shouldDrawLines = shouldDrawLines;
    }

    public boolean isActivated() {
        return shouldDrawLaser;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return super.areObjectBoundsInsideRect(rect);
    }

    @Override
    public void onAdditiveVFXComplete(AdditiveVFX vfx, int animState) {
        super.onAdditiveVFXComplete(vfx, animState);
        // Clears the reference only when the finished effect is the tracked impact effect.
        if(vfx.equals(impactVFX)){
            impactVFX = null;
        }
    }

    @Override
    public void onVFXComplete(VFX vfx, int animState)
    {
        super.onVFXComplete(vfx, animState);
        if(vfx.equals(impactVFX))impactVFX = null;
    }

    public void playImpactVFX(){
        // Creates the effect at the target end once, and after that only moves the live one on
        // each call.
        if(impactVFX == null) {
            impactVFX = VFXData.createVFX(impactVFXData, targetPosition.x, targetPosition.y, false, 1, 0, getScaleY(), false, this, false, null);
        } else {
            impactVFX.position.x = targetPosition.x;
            impactVFX.position.y = targetPosition.y;
        }
    }

    @Override
    public void setRemove(boolean remove)
    {
        super.setRemove(remove);
        // Removal from the list happens only when remove is true and the list exists.
        if(CustomBulletManager.getInstance().playerLaserBeams != null && remove)CustomBulletManager.getInstance().playerLaserBeams.removeElement(this);
    }

    @Override
    public void setOnPlatform(GameObject obj) {

    }
}
