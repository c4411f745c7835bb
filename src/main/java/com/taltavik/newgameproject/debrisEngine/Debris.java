/*
 * Runs a pooled, short-lived sprite that is launched with the position, velocity, scale and
 * rotation from a BulletData and falls until it lands on a map polygon. Once landed it stops
 * moving, and it flags itself for removal when its timer runs out. generate takes an instance from
 * the static pool, which initDebrisPool must create first, then loads the image and registers the
 * instance with the map. onDestroy hands the instance back to the pool. _deallocateStatic tears
 * down every pooled instance and then the pool itself.
 */
package com.taltavik.newgameproject.debrisEngine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

public class Debris extends GameObject{

    /**
     * Shared by all Debris instances. It stays null until initDebrisPool runs, and _initStatic and
     * _deallocateStatic set it back to null.
     */
    public static ObjectPool pool = null;
    private Timer removeTimer;
    private Bitmap image;
    public Debris() {
        super(555);
        name = this.getClass().getSimpleName()+this.getUID();
        // The 2-second duration is replaced on every spawn, because initialize re-arms this timer
        // with 5 seconds.
        removeTimer = new Timer(2f);
    }

    @Override
    public void initialize() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void animationEvent(int indexC, float eventTime, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public boolean onCollision(GameObject go) {
        return false;
    }

    @Override
    public void onDestroy() {
        // The instance goes back into the pool with its fields unchanged; initialize resets them
        // the next time generate hands it out.
        pool.reclaimObject(this);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {
        // The ground check runs after the movement and gravity helpers, so it can snap the y value
        // they just produced.
        GameObjectUtils.updateXposition(this);
        GameObjectUtils.applyGravity(this);
        setOnGround();
        if(isOnGround){
            // The removal countdown only advances on frames spent grounded, so time in the air
            // does not count toward it.
            velocity.setZero();
            if(removeTimer.update(deltaTime)){
                removeTimer.deactivate();
                setRemove(true);
            }
        }
    }
    /**
     * Probes at the image's bottom edge (centre y plus half the height). Example: y 100 with
     * height 20 probes at 110; if the closest intersection is 108.4, y becomes ceil(98.4) = 99 and
     * the landed polygon is kept for the next probe.
     */
    public void setOnGround() {
        float xPos = position.x;
        float yPos = position.y + image.getHeight() / 2;
        CollisionPoly collisionPoly = PolygonMap.getInstance().isCollision(xPos, yPos, belowCollisionPoly);
        if (collisionPoly != null) {
            //calculate closest point of intersection to the object
            float pointsOfIntersect = Utility.getClosestValueFromArray(collisionPoly.getPointsOfIntersectionY(xPos), yPos);
            //place object at ground
            position.y = (float) Math.ceil(pointsOfIntersect - (image.getHeight() / 2));
            isOnGround = true;
            belowCollisionPoly = collisionPoly;
        } else {
            isOnGround = false;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        Bitmap.drawBitmap(polygonSpriteBatch, image, position.x, position.y, rotation, getScaleX(), getScaleY(), cameraPoint);
    }

    /**
     * Deallocates each non-null Debris in every list the pool holds and empties those lists before
     * freeing the pool. The pool ends up null even if it was already null.
     */
    public static void _deallocateStatic() {
        if (pool != null) {
            Object[] o = pool.objects.getAllValues();
            for (int i = 0; i < pool.objects.size(); i++) {
                ArrayList arrayList = (ArrayList) o[i];
                int n = arrayList.size();
                for (int j = 0; j < n; j++) {
                    Object obj = arrayList.elementAt(j);
                    if (obj != null) {
                        ((Debris) obj)._deallocateClass();
                    }
                }
                arrayList.removeAllElements();
            }
            pool._deallocateClass();
        }
        pool = null;
    }

    public static void _initStatic() {
        pool = null;
    }

    /**
     * Builds the pool only once, with 100 preallocated instances. Later calls do nothing while the
     * pool exists; if construction throws, the error is printed.
     */
    static void initDebrisPool(){
        if(pool == null){
            try {
                pool = new ObjectPool();
                pool.addToPool(Debris.class, 100);
            } catch (Exception e){
                Debug.print("Error creating Debris Pool");
                e.printStackTrace();
            }
        }
    }

    public static Debris generate(String spritePath, BulletData data){
        Debris debris;
        // Returns null, after logging at level 2, when the pool has no free instance, so callers
        // must handle a null result.
        debris = (Debris) Debris.pool.newObject(Debris.class);
        if(debris == null){
            Debug.print("Debris Pool Empty", (short) 2);
            return null;
        }
        debris.initialize(spritePath, data);
        // Registers the debris under its generated name so the map updates and paints it.
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(),debris,debris.name,null);
        return debris;
    }

    private void initialize(String spritePath, BulletData data) {
        // The image is loaded with packing turned off, and the previous packing mode is restored
        // straight away so other loads are unaffected.
        Bitmap.setCurrentPackingMode(Bitmap.Packing.NONE);
        image = new Bitmap(spritePath);
        Bitmap.revertToPreviousPackingMode();
        // A reused instance may still hold the grounded and removal state from its last life, so
        // both are cleared here along with the timer.
        removeTimer.reInitialize(5f);
        removeTimer.activate();
        isOnGround = false;
        setRemove(false);

        readDebrisData(data);
    }

    private void readDebrisData(BulletData data) {
        // Fall speed is capped at 10 and gravity is a fixed 0.2; only position, velocity, scale
        // and rotation come from the data.
        maxVelocityY = 10f;
        gravity = .2f;
        position.set(data.positionX, data.positionY);
        velocity.set(data.velocityX, data.velocityY);
        setScale(data.scaleX, data.scaleY);
        rotation = data.rotation;
    }
}
